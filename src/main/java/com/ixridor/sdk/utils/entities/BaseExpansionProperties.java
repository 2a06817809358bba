/*
 * Holds an expansion size given in dp alongside its pixel equivalent, which the constructor
 * converts with Utils.dpToPx; subclasses add their own fields and can override the setters to
 * constrain the pixel values.
 */
package com.ixridor.sdk.utils.entities;

import com.ixridor.sdk.utils.Utils;

import java.io.Serializable;

public abstract class BaseExpansionProperties implements Serializable
{

	protected int mHeight;

	protected int mWidth;

	protected int mWidthInDp;

	protected int mHeightInDp;

	/**
	 * The setters are called here rather than assigning the fields directly, so a subclass
	 * override also applies to the converted sizes at construction, while the dp fields keep the
	 * raw arguments.
	 */
	protected BaseExpansionProperties(int width, int height)
	{
		mWidthInDp = width;
		mHeightInDp = height;
		setWidth(Utils.dpToPx(width));
		setHeight(Utils.dpToPx(height));
	}

	public int getWidth()
	{
		return mWidth;
	}

	public int getHeight()
	{
		return mHeight;
	}

	public int getWidthDp()
	{
		return mWidthInDp;
	}

	public int getHeightDp()
	{
		return mHeightInDp;
	}

	public void setHeight(int height)
	{
		mHeight = height;
	}

	public void setWidth(int width)
	{
		mWidth = width;
	}

	@Override
	public String toString()
	{
		return "BaseExpansionProperties{" + "mWidth=" + mWidth + ", mHeight=" + mHeight + ", mWidthInDp=" + mWidthInDp + ", mHeightInDp=" + mHeightInDp + '}';
	}
}
