/*
 * Builds a share sheet anchored to the bottom of the screen from the dialog_share layout. Callers
 * register click listeners on the Builder and then call create(), which inflates the layout, wires
 * only the rows whose listener is set, and sizes the window. Each row's view click is forwarded to
 * the registered DialogInterface.OnClickListener, together with the dialog itself and a fixed
 * which-constant, so the caller decides whether to dismiss. The three constructors only pass
 * through to Dialog; create() uses the themed one with R.style.ShareDialog. All setters must run
 * before create(), because create() reads the fields once.
 */
package com.fenronix.unicorn.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fenronix.unicorn.R;
import com.fenronix.unicorn.global.UnicornApplication;

public class ShareDialog extends Dialog{

	public ShareDialog(Context context) {
		super(context);
	}

	public ShareDialog(Context context, int theme) {
		super(context, theme);
	}

	public ShareDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}


	/**
	 * Holds the listeners and the cancel text until create(). A null listener means create()
	 * attaches no handler to that row.
	 */
	public static class Builder {
		private Context context;
		private String negativeButtonText;
		OnClickListener weixinButtonClickListener,pengyouquanButtonClickListener,qqButtonClickListener,negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setWeixinButton(
				OnClickListener listener){
			this.weixinButtonClickListener = listener;
			return this;
		}
		public Builder setPengyouquanButton(
				OnClickListener listener){
			this.pengyouquanButtonClickListener = listener;
			return this;
		}
		public Builder setQQButton(
				OnClickListener listener){
			this.qqButtonClickListener = listener;
			return this;
		}
		
		/**
		 * The text acts as the gate here. A listener passed with null text is stored but never
		 * attached, and non-null text replaces the button's label from the layout.
		 */
		public Builder setNegativeButton(String negativeButtonText,
				OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}


		@SuppressLint("InflateParams")
		public ShareDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final ShareDialog dialog = new ShareDialog(context,R.style.ShareDialog);
			// Inflating with a null root drops the layout parameters of the XML root, so
			// addContentView supplies full width and wrapped height instead.
			View layout = inflater.inflate(R.layout.dialog_share, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			// The which-values passed are BUTTON_POSITIVE for weixin, BUTTON_NEGATIVE for
			// pengyouquan and for the cancel button, and BUTTON_NEUTRAL for qq.
			if(weixinButtonClickListener!=null)
				((LinearLayout) layout.findViewById(R.id.ll_dialog_share_weixin)).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						weixinButtonClickListener.onClick(dialog,DialogInterface.BUTTON_POSITIVE);
					}
				});
			
			if(pengyouquanButtonClickListener!=null)
				((LinearLayout) layout.findViewById(R.id.ll_dialog_share_pengyouquan)).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						pengyouquanButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					}
				});
			
			if(qqButtonClickListener!=null)
				((LinearLayout) layout.findViewById(R.id.ll_dialog_share_qq)).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						qqButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
					}
				});
			
			if(negativeButtonText!=null){
				((Button) layout.findViewById(R.id.bt_dialog_modify_cancel)).setText(negativeButtonText);
				if(negativeButtonClickListener!=null)
					((Button) layout.findViewById(R.id.bt_dialog_modify_cancel)).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							negativeButtonClickListener.onClick(dialog,DialogInterface.BUTTON_NEGATIVE);
						}
					});
			}
			
			Window window = dialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			// The same style resource serves as both the dialog theme and the window's enter and
			// exit animation set.
			window.setWindowAnimations(R.style.ShareDialog);
			WindowManager wm = window.getWindowManager();
			Display d = wm.getDefaultDisplay(); // 获取屏幕宽、高用

			WindowManager.LayoutParams lp = window.getAttributes();
			// Width is the display width minus a margin of 56 scaled by the app's width ratio. For
			// example, a 1080-pixel display with WIDTH_RATE 1.5 gives 1080 - 84 = 996, and the
			// cast drops any fraction. Height keeps the window's own value.
			lp.width = (int) (d.getWidth()-56*UnicornApplication.WIDTH_RATE); // 改变对话框的宽度
			window.setAttributes(lp);

			return dialog;
		}

	}

}
