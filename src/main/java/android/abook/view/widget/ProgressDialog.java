/*
 * Dialog showing the given title and a cancel button that calls cancel, so any cancel listener set
 * on the dialog runs.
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
 * 进度对话框
 */
public class ProgressDialog extends Dialog {

    public ProgressDialog(Context context, String title) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.read_dialog_progress);
        ((TextView) findViewById(R.id.title)).setText(title);
        ((Button) findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProgressDialog.this.cancel();
            }
        });

        // Window.setFlags changes only the bits in the mask, so this clears
        // FLAG_FORCE_NOT_FULLSCREEN on the dialog window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }
}
