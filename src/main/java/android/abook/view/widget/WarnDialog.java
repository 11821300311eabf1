/*
 * Confirmation dialog with a title and OK and cancel buttons. Each button dismisses the dialog
 * first. Then, if a listener was set through setOnOk, it calls onOk or onCancel with the id given
 * to the constructor, so one listener can tell several dialogs apart.
 */
package android.abook.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lansavio.android.R;

/**
 * 警告提示框
 */
public class WarnDialog extends Dialog {
    /**
     * Read at click time, so it may be set any time before a button is pressed; while it is null,
     * the buttons only dismiss.
     */
    private OnOkListener onOkListener;

    public interface OnOkListener {
        public void onOk(int id);

        public void onCancel(int id);
    }

    public WarnDialog(final int id, Context context, String title) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.read_dialog_warn);
        ((TextView) findViewById(R.id.title)).setText(title);
        ((Button) findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WarnDialog.this.dismiss();
                if (onOkListener != null) {
                    onOkListener.onOk(id);
                }
            }
        });
        ((Button) findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WarnDialog.this.dismiss();
                if (onOkListener != null) {
                    onOkListener.onCancel(id);
                }
            }
        });

        // As in ProgressDialog, only FLAG_FORCE_NOT_FULLSCREEN is in the mask, so only that flag
        // changes, and it is cleared.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    /**
     * 设置OK按钮的监听器
     *
     */
    public void setOnOk(OnOkListener onOkListener) {
        this.onOkListener = onOkListener;
    }
}
