package net.allavia.sobacha.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import net.allavia.matecha.R;
import net.allavia.sobacha.core.ResourceHelper;

/**
 * ネットワーク処理などのロード中はプログレスダイアログを表示したい
 * このクラスはProgressDialogを単純にまとめたもの。
 * 外部からは表示用のメソッドとdismissを呼び出すだけでいい
 *
 */
public class ProgressHelper {
    private Context context;
    private ProgressDialog progressDialog;

    public ProgressHelper(Context context) {
        this.context = context;
    }

    /**
     * Without a listener the dialog cannot be cancelled by the user, and only dismiss() closes it.
     * A dialog still showing is dismissed before the new one replaces it, so one is shown at most.
     */
    private void showProgress(int resource_id, DialogInterface.OnCancelListener onCancelListener) {
        dismiss();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(ResourceHelper.getString(context, resource_id));

        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        if(null == onCancelListener) {
            progressDialog.setCancelable(false);
        } else {
            progressDialog.setOnCancelListener(onCancelListener);
        }
        progressDialog.show();
    }

    /**
     * Does nothing when no dialog was shown or it is no longer showing. The field is cleared only
     * after a visible dialog is dismissed.
     */
    public void dismiss() {
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void showLoading() {
        showProgress(R.string.loading_, null);
    }

    public void showMessage(int resource_id) {
        showProgress(resource_id, null);
    }

    /**
     * The back key cancels this one and calls onCancelListener.
     */
    public void showLoadingWithCancel(DialogInterface.OnCancelListener onCancelListener) {
        showProgress(R.string.loading_, onCancelListener);
    }
}
