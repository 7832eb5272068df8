/* Stand-in for the kankan android-wheel library (not served here): what a WheelView shows. */
package kankan.wheel.widget.adapters;

public interface WheelViewAdapter {
	int getItemsCount();

	CharSequence getItemText(int index);
}
