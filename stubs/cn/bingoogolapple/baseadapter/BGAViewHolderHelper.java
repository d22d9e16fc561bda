// Stand-in for BGABaseAdapter (cn.bingoogolapple.baseadapter): sets the views of one item, found by id once.
package cn.bingoogolapple.baseadapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class BGAViewHolderHelper {
    private final View itemView;
    private final SparseArray<View> views = new SparseArray<>();

    BGAViewHolderHelper(View itemView) {
        this.itemView = itemView;
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public BGAViewHolderHelper setText(int viewId, int stringResId) {
        this.<TextView>getView(viewId).setText(stringResId);
        return this;
    }

    public BGAViewHolderHelper setImageResource(int viewId, int imageResId) {
        this.<ImageView>getView(viewId).setImageResource(imageResId);
        return this;
    }
}
