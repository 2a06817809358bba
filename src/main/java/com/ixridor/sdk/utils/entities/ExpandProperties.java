/*
 * Expansion properties that add a custom-close flag and a modal flag to the base sizes, and are
 * built only through the static factories. The setters clamp negative pixel sizes to -1, and
 * equals and hashCode compare both flags plus all four sizes.
 */
package com.ixridor.sdk.utils.entities;

import java.io.Serializable;
import java.util.Arrays;

public class ExpandProperties extends BaseExpansionProperties implements Serializable
{

	private boolean useCustomClose;
	private boolean isModal;

	public static ExpandProperties createExpandProperties(int width, int height, boolean useCustomClose, boolean isModal)
	{
		return new ExpandProperties(width, height, useCustomClose, isModal);
	}

	private ExpandProperties(int width, int height, boolean useCustomClose, boolean isModal)
	{
		super(width, height);
		this.useCustomClose = useCustomClose;
		this.isModal = isModal;
	}

	/**
	 * Leaves isModal at its default of false.
	 */
	public static ExpandProperties createExpandProperties(int width, int height, boolean useCustomClose)
	{
		return new ExpandProperties(width, height, useCustomClose);
	}

	private ExpandProperties(int width, int height, boolean useCustomClose)
	{
		super(width, height);
		this.useCustomClose = useCustomClose;
	}

	public boolean useCustomClose()
	{
		return useCustomClose;
	}

	public void setUseCustomClose(boolean useCustomClose)
	{
		this.useCustomClose = useCustomClose;
	}

	public boolean isModal()
	{
		return isModal;
	}

	/**
	 * Because the base constructor calls setWidth, this clamp also runs at construction, before
	 * this class's own fields are assigned; for example, a pixel result of -5 is stored as -1.
	 */
	@Override
	public void setWidth(int width)
	{
		super.setWidth(width);
		// negative widths collapse to -1
		if (getWidth() < 0)
		{
			mWidth = -1;
		}
	}

	@Override
	public void setHeight(int height)
	{
		super.setHeight(height);
		// negative heights collapse to -1
		if (getHeight() < 0)
		{
			mHeight = -1;
		}
	}

	@Override
	public boolean equals(Object o)
	{
		boolean res = false;
		if (o instanceof ExpandProperties)
		{
			ExpandProperties source = (ExpandProperties) o;
			res = useCustomClose == source.useCustomClose && isModal == source.isModal() && getWidth() == source.getWidth() && getHeight() == source.getHeight()
					&& getWidthDp() == source.getWidthDp() && getHeightDp() == source.getHeightDp();
		}
		else
		{
			// Any argument that is not an ExpandProperties falls back to Object identity through
			// the base class, which gives false, even for a ResizeProperties with the same sizes.
			res = super.equals(o);
		}
		return res;
	}

	/**
	 * Built from the fields equals compares, so equal instances hash alike.
	 */
	@Override
	public int hashCode()
	{
		return Arrays.hashCode(new int[]{useCustomClose ? 1 : 0, isModal ? 1 : 0, getWidth(), getHeight(), getWidthDp(), getHeightDp()});
	}
}
