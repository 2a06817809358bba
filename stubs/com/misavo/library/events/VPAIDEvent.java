/* Stand-in for the outside pre-roll ad library's event: its type and what came with it. */
package com.misavo.library.events;

public class VPAIDEvent
{
	public final String type;
	public final Object data;
	
	public VPAIDEvent(String type, Object data)
	{
		this.type = type;
		this.data = data;
	}
}
