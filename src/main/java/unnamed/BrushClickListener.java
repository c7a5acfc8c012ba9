package unnamed;

import android.view.View;

import as.leap.LASDrawingFragment;
import as.leap.LASDrawingFragment$5;

/**
 * Applies one fixed brush size and marks the clicked view as the selected brush.
 */
class BrushClickListener implements View.OnClickListener
{

	BrushClickListener(LASDrawingFragment$5 outer, int brushSize)
	{
		this.outer = outer;
		this.brushSize = brushSize;
	}

	public void onClick(View v)
	{
		LASDrawingFragment.getPaintView(outer.this$0).setBrushSize(brushSize);
		// Selection follows the size change, so only this view shows as chosen.
		LASDrawingFragment.getBrushObserver(outer.this$0).notifySelected(v);
	}

	final int brushSize;
	final LASDrawingFragment$5 outer;
}
