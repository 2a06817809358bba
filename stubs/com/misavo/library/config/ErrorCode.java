/* Stand-in for the outside pre-roll ad library's error codes. */
package com.misavo.library.config;

public enum ErrorCode
{
	NoAd,
	LinearFileTimeout,
	LinearFileError
}
