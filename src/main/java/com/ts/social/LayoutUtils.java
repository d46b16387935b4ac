/*
 * Gives fixed width and height pairs, made of match-parent and wrap-content, and applies them to a
 * view as the LayoutParams class of the container the view will join.
 */
package com.ts.social;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

public class LayoutUtils {

	/**
	 * Width and height pairs, set on a view as the layout params of the parent it goes into.
	 */
	public enum Layout {
		WidthFill_HeightFill(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT),
		WidthFill_HeightWrap(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT),
		WidthWrap_HeightWrap(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		private final int width;
		private final int height;

		Layout(int width, int height) {
			this.width = width;
			this.height = height;
		}

		/**
		 * Each apply method builds the params class of one container type, so pick the one that
		 * matches the parent the view is added to; all four use the same width and height.
		 */
		public void applyLinearLayoutParams(View view) {
			view.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		}

		public void applyViewGroupParams(View view) {
			view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
		}

		public void applyTableRowParams(View view) {
			view.setLayoutParams(new TableRow.LayoutParams(width, height));
		}

		public void applyTableLayoutParams(View view) {
			view.setLayoutParams(new TableLayout.LayoutParams(width, height));
		}
	}
}
