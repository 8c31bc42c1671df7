/*
 * Shows one shared loading dialog with an animated image and a message. show builds a fresh dialog
 * and posts a show message delayed by 600 ms; dismiss either removes that pending message, so a
 * short task never shows the dialog, or posts a message that hides it. Message 0 means show and
 * any other value means hide. When the user cancels the dialog, the registered
 * LoadingDialogCancelListener is called.
 */
package com.lansatro.camera.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansatro.camera.R;

public class LoadingDialog implements DialogInterface.OnCancelListener{
	/**
	 * Created lazily by newInstance and then reused, so all callers share one dialog reference and
	 * one handler.
	 */
	private static LoadingDialog loadingDialog;
	private Dialog dialog;
	private LoadingDialogCancelListener listener;
	
	/**
	 * Created with no Looper argument, so it uses the looper of the thread that first constructs
	 * the instance through newInstance.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if (dialog == null) {
				return;
			}
			if (msg.what == 0) {
				try {
					dialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (dialog.isShowing()) {
				try {
					dialog.dismiss();
				} catch (Exception e) {
					// If dismissing fails, the reference is dropped so later calls do not act on
					// that dialog.
					e.printStackTrace();
					dialog = null;
				}
			} else {
				// A hide request for a dialog that is not showing just clears the reference, so a
				// later dismiss call does nothing.
				dialog = null;
			}
		}
		
	};
	
	public static LoadingDialog newInstance(){
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog();
		}
		return loadingDialog;
	}
	
	private LoadingDialog(){
		
	}
	
	private Dialog createLoadingDialog(Context context,String msg){  
        // 首先得到整个View  
        View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);  
        // 获取整个布局  
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.dialog_view);  
        // 页面中的loadingImageView对象  
        ImageView imageView = (ImageView) view.findViewById(R.id.img);  
        // 页面中显示文本对象  
        TextView taxtView = (TextView) view.findViewById(R.id.tipTextView);  
          
        // 加载动画  
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.loading);  
        // 使用ImageView显示动画  
        imageView.startAnimation(animation);  
        taxtView.setText(msg);  
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);  
        loadingDialog.setCancelable(true);// 按返回键是否取消  
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        loadingDialog.setContentView(layout, p); 
        
        return loadingDialog;  
    }  
       
    public void show(Context context,String msg,boolean cancelable){  
        // Each call builds a new dialog and replaces the reference, so a dialog still showing from
        // an earlier call is dismissed first.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        dialog = createLoadingDialog(context, msg);  
        // Overrides the setCancelable(true) from createLoadingDialog with the caller's choice.
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(this);
        // Example: if dismiss is called 300 ms after show, the still-pending message 0 is removed
        // and the dialog never appears.
        handler.sendEmptyMessageDelayed(0,600);
    }  
     
    public void dismiss(){
    	if(dialog!=null){
    		// A pending message 0 means the dialog has not been shown yet, so cancelling that
    		// message is enough.
    		if (handler.hasMessages(0)) {
    			handler.removeMessages(0);
			}
    		else {
    			handler.sendEmptyMessage(1);
			}
    	}
    }
    
    public void setLoadingDialogCancelListener(LoadingDialogCancelListener listener){
    	this.listener = listener;
    }
    
    public interface LoadingDialogCancelListener{
    	public void onCancel();
    }

	@Override
	public void onCancel(DialogInterface dialog) {
		if (listener != null) {
			listener.onCancel();
		}
	}
	
}
