/*
 * Click handler for a single brush-size button: it applies its size to the drawing view and marks
 * the clicked button as the only selected one.
 */
package unnamed;

import android.view.View;

import as.leap.LASDrawingFragment;

public class BrushClickListener implements View.OnClickListener
{

	public BrushClickListener(LASDrawingFragment fragment, int brushSize)
	{
		this.fragment = fragment;
		this.brushSize = brushSize;
	}

	public void onClick(View v)
	{
		LASDrawingFragment.getPaintView(fragment).setBrushSize(brushSize);
		LASDrawingFragment.getBrushObserver(fragment).notifySelected(v);
	}

	final int brushSize;
	final LASDrawingFragment fragment;
}
