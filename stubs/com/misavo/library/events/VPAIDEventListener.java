/* Stand-in for the outside pre-roll ad library's event listener. */
package com.misavo.library.events;

public interface VPAIDEventListener
{
	void onEvent(VPAIDEvent event);
}
