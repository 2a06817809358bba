/*
 * Resize properties that extend the base sizes with an x and y offset, a close type and an
 * offscreen flag. Offsets arrive in dp and are stored only as pixels via Utils.dpToPx, unlike the
 * sizes, which keep both forms. Instances come from the single public factory. equals compares
 * every field and matches close types by their getValue result, while hashCode leaves the close
 * type out.
 */
package com.ixridor.sdk.utils.entities;

import com.ixridor.sdk.utils.AdformEnum;
import com.ixridor.sdk.utils.Utils;

import java.io.Serializable;
import java.util.Arrays;

public class ResizeProperties extends BaseExpansionProperties implements Serializable
{
	/**
	 * The initializer runs before the constructor body, and the full constructor then overwrites
	 * it; the four-argument constructor keeps this true and leaves mCloseType null.
	 */
	private boolean allowOffscreen = true;
	private int mOffsetX;
	private int mOffsetY;
	private AdformEnum.ResizeCloseType mCloseType;
	
	private ResizeProperties(int width, int height, int offsetX, int offsetY, AdformEnum.ResizeCloseType closeType, boolean allowOffscreen)
	{
		super(width, height);
		mOffsetX = Utils.dpToPx(offsetX);
		mOffsetY = Utils.dpToPx(offsetY);
		mCloseType = closeType;
		this.allowOffscreen = allowOffscreen;
	}

	private ResizeProperties(int width, int height, int offsetX, int offsetY)
	{
		super(width, height);
		mOffsetX = Utils.dpToPx(offsetX);
		mOffsetY = Utils.dpToPx(offsetY);
		
	}
	
	
	public static ResizeProperties createResizeProperties(int width, int height, int offsetX, int offsetY, AdformEnum.ResizeCloseType closeType, boolean allowOffscreen)
	{
		return new ResizeProperties(width, height, offsetX, offsetY, closeType, allowOffscreen);
	}
	
	public boolean isAllowOffscreen()
	{
		return allowOffscreen;
	}
	
	public void setAllowOffscreen(boolean allowOffscreen)
	{
		this.allowOffscreen = allowOffscreen;
	}
	
	public int getOffsetX()
	{
		return mOffsetX;
	}
	
	public int getOffsetY()
	{
		return mOffsetY;
	}
	
	public AdformEnum.ResizeCloseType getCloseType()
	{
		return mCloseType;
	}
	
	@Override
	public boolean equals(Object o)
	{
		boolean res = false;
		if (o instanceof ResizeProperties)
		{
			ResizeProperties source = (ResizeProperties) o;
			res = mOffsetX == source.getOffsetX() && mOffsetY == source.getOffsetY() && (mCloseType.getValue() == source.getCloseType().getValue()) && allowOffscreen == source.isAllowOffscreen() && getWidth() == source.getWidth() && getHeight() == source.getHeight() && getWidthDp() == source.getWidthDp() && getHeightDp() == source.getHeightDp();
			
		}
		else
		{
			// Any other type falls back to Object identity through the base class, which gives
			// false here.
			res = super.equals(o);
		}
		return res;
	}

	/**
	 * Built from the fields equals compares, bar the close type, so equal instances hash alike.
	 */
	@Override
	public int hashCode()
	{
		return Arrays.hashCode(new int[]{mOffsetX, mOffsetY, allowOffscreen ? 1 : 0, getWidth(), getHeight(), getWidthDp(), getHeightDp()});
	}
	
	@Override
	public String toString()
	{
		// Chains the base toString so the sizes appear after this class's own fields.
		return "ResizeProperties{" + "mOffsetX=" + mOffsetX + ", mOffsetY=" + mOffsetY + ", mCloseType=" + mCloseType + ", allowOffscreen=" + allowOffscreen + "} + " + super.toString();
	}
}
