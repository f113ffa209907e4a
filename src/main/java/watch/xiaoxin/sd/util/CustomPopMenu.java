/*
 * Shows a dropdown popup menu with seven text items, each of which reports an index from 0 to 6 to
 * the listener and then dismisses the window. Callers run getPopupWindow and then showPopMenu.
 * getPopupWindow builds the window when none is held; when one is held, it only dismisses it and
 * returns. showPopMenu needs a window to have been built. Only the root view's touch listener
 * resets popupWindow to null, which lets the next getPopupWindow build a fresh one.
 */
package watch.xiaoxin.sd.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import watch.icare.sd.R;

public class CustomPopMenu {
    private PopupWindow popupWindow;
    private Context context;
    private LayoutInflater layoutInflater;
    private OnCustomMenuClickListener listener;

    public CustomPopMenu(Context context, OnCustomMenuClickListener listener) {
        this.context = context;
        this.listener = listener;
        popupWindow = null;
    }

    /**
     * 初始化PopupWindow
     */
    protected void initPopuptWindow() {
        layoutInflater = LayoutInflater.from(context);
        View popupWindow_view =
                layoutInflater.inflate(R.layout.pop_menu, null, false);
        // Converts a size of 128 by 385 dp to pixels; density 2 gives 256 by 770 px. The true flag
        // makes the window focusable.
        float density = context.getResources().getDisplayMetrics().density;
        int width = (int) (128 * density);
        int height = (int) (385 * density);
        popupWindow = new PopupWindow(popupWindow_view, width, height, true);
        popupWindow.setAnimationStyle(R.style.AnimationFade);
        popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                // Returning false leaves the touch unconsumed after the dismissal.
                return false;
            }
        });

        TextView goMainTv = (TextView) popupWindow_view.findViewById(R.id.gomain_tv);
        TextView goPulseTv = (TextView) popupWindow_view.findViewById(R.id.gopulse_tv);
        TextView goPedoTv = (TextView) popupWindow_view.findViewById(R.id.gopdo_tv);
        TextView goTempTv = (TextView) popupWindow_view.findViewById(R.id.gotemp_tv);
        TextView goHumidityTv = (TextView) popupWindow_view.findViewById(R.id.gohumidity_tv);
        TextView goJuJiaTv = (TextView) popupWindow_view.findViewById(R.id.gojujia_tv);
        TextView goShiShixxaTv = (TextView) popupWindow_view.findViewById(R.id.goshishixinxi_tv);

        // Indices follow declaration order, from goMainTv at 0 to goShiShixxaTv at 6. The listener
        // runs before the window is dismissed, and the window reference is kept.
        goMainTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMenuItemClick(0);
                popupWindow.dismiss();
            }
        });

        goPulseTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMenuItemClick(1);
                popupWindow.dismiss();
            }
        });

        goPedoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMenuItemClick(2);
                popupWindow.dismiss();
            }
        });

        goTempTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMenuItemClick(3);
                popupWindow.dismiss();
            }
        });

        goHumidityTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMenuItemClick(4);
                popupWindow.dismiss();
            }
        });

        goJuJiaTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMenuItemClick(5);
                popupWindow.dismiss();
            }
        });

        goShiShixxaTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMenuItemClick(6);
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 获取PopupWindow实例
     */
    public void getPopupWindow() {
        if (null != popupWindow) {
            popupWindow.dismiss();
            return;
        } else {
            initPopuptWindow();
        }
    }

    /**
     * 显示弹出框
     */
    public void showPopMenu(View v) {
        float density = context.getResources().getDisplayMetrics().density;
        // Offsets the dropdown 8 dp to the right, for example 12 px at density 1.5. popupWindow
        // must already be built, or this throws.
        int x_pos = (int) (8 * density);
        popupWindow.showAsDropDown(v, x_pos, 0);
    }
}
