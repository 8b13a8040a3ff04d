// Replacement for android-wheel's picker (kankan.wheel.widget.WheelView), which no registry serves,
// written from its one caller (SettlementActivity): a vertical scrolling list of the adapter's items
// in which the current item is highlighted; tapping an item makes it the current one.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class WheelView extends ScrollView {
    private static final int CURRENT_BACKGROUND = 0xFFDDDDDD;

    private final LinearLayout items;
    private AbstractWheelTextAdapter adapter;
    private int currentItem;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        items = new LinearLayout(context);
        items.setOrientation(LinearLayout.VERTICAL);
        addView(items, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Shows the adapter's items; the current item goes back to the first. */
    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        this.adapter = adapter;
        items.removeAllViews();
        int count = adapter == null ? 0 : adapter.getItemsCount();
        for (int i = 0; i < count; i++) {
            View item = adapter.getItem(i, items);
            final int index = i;
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(index);
                }
            });
            items.addView(item);
        }
        currentItem = 0;
        highlight();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Makes the item at index the current one (kept within the items) and scrolls it into view. */
    public void setCurrentItem(int index) {
        int count = items.getChildCount();
        if (count == 0) {
            currentItem = 0;
            return;
        }
        currentItem = Math.max(0, Math.min(index, count - 1));
        highlight();
        final View current = items.getChildAt(currentItem);
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(0, Math.max(0, current.getTop() - (getHeight() - current.getHeight()) / 2));
            }
        });
    }

    private void highlight() {
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            boolean current = i == currentItem;
            item.setSelected(current);
            item.setBackgroundColor(current ? CURRENT_BACKGROUND : Color.TRANSPARENT);
        }
    }
}
