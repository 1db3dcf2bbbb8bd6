/*
 * Builds a table row that fills its parent, centres its content and stacks it vertically, is at
 * least 40dp high, carries the layer name as its tag and is registered for the activity's context
 * menu. Cells are added with addCell, and getRow hands the finished row to the caller.
 */
package pl.norletra.kimwidget.view.table;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TableRow;

import pl.norletra.kimwidget.R;
import pl.norletra.kimwidget.model.table.cell.CellView;

public class ContextRow {

	private TableRow row;
	private Context context;

	public ContextRow(Context context, String layerName) {
		this.context = context;
		createRow(layerName);
	}

	/**
	 * The context must be an Activity, since the row is registered for a context menu through a
	 * cast.
	 */
	private void createRow(String layerName) {
		row = new TableRow(context);
		TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
		params.weight = 1;
		params.gravity = Gravity.CENTER;
		row.setLayoutParams(params);
		row.setGravity(Gravity.CENTER);
		row.setOrientation(TableRow.VERTICAL);
		row.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics()));
		row.setTag(layerName);

		// Register the layout for context menu
		((Activity) context).registerForContextMenu(row);
	}

	public void applyRoundBorder() {
		row.setBackgroundResource(R.drawable.roundborderrow);
	}

	public void addCell(CellView cellView) {
		row.addView(cellView.getView());
	}

	public TableRow getRow() {
		return row;
	}
}
