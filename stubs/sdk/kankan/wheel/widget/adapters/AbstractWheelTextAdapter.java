// Replacement for android-wheel's text adapter (kankan.wheel.widget.adapters.AbstractWheelTextAdapter),
// which no registry serves, written from its one caller (SettlementActivity.ItemAdpater): a subclass
// gives the count and the text of each item; this makes the item views that WheelView shows, from a
// layout (and a TextView id in it) when given one, else a plain centred TextView.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter {
    protected static final int NO_RESOURCE = 0;
    private static final int PADDING_DP = 10;
    private static final int TEXT_SIZE_SP = 18;

    protected Context context;
    protected int itemResourceId;
    protected int itemTextResourceId;

    protected AbstractWheelTextAdapter(Context context) {
        this(context, NO_RESOURCE, NO_RESOURCE);
    }

    protected AbstractWheelTextAdapter(Context context, int itemResource) {
        this(context, itemResource, NO_RESOURCE);
    }

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResourceId = itemResource;
        this.itemTextResourceId = itemTextResource;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    /** The view of one item, showing its text. */
    public View getItem(int index, ViewGroup parent) {
        View view;
        TextView text;
        if (itemResourceId != NO_RESOURCE) {
            view = LayoutInflater.from(context).inflate(itemResourceId, parent, false);
            text = (TextView) (itemTextResourceId != NO_RESOURCE ? view.findViewById(itemTextResourceId) : view);
        } else {
            text = new TextView(context);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PADDING_DP,
                    context.getResources().getDisplayMetrics());
            text.setPadding(padding, padding, padding, padding);
            text.setGravity(Gravity.CENTER);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
            view = text;
        }
        text.setText(getItemText(index));
        return view;
    }
}
