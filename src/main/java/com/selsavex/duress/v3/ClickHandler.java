/*
 * Click listener that hands its Device to one of the controller's two SectionBuilder callbacks,
 * chosen by the action code fixed at construction.
 */
package com.selsavex.duress.v3;

import android.view.View;

public final class ClickHandler implements View.OnClickListener
{
	public final int action;
	public final CountdownController controller;
	public final Device device;

	public ClickHandler(CountdownController countdownController, Device device, int i)
	{
		
		this.action = i;
		this.controller = countdownController;
		this.device = device;
		
	}

	@Override
	public final void onClick(View view)
	{
		// Code 0 goes to firstAction. Every other value, such as 1 or 7, goes to secondAction.
		switch (this.action)
		{
	        case 0:
				this.controller.firstAction.invoke(this.device);
	            break;
	        default:
				this.controller.secondAction.invoke(this.device);
	            break;
		}
	}
}
