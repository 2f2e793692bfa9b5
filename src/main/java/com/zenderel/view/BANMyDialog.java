/*
 * Constructors only store their arguments; all view work happens in onCreate. In the layout path,
 * onCreate sets the button texts and hides the cancel button when cancel text is empty, then
 * matches idState against fixed strings to fill the message and wire the buttons. The caller's
 * listener is attached as is, so that button closes the dialog only if the listener itself
 * dismisses it.
 */
package com.zenderel.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenderel.R;

/**
 * Dialog in the MyDialog style. The idState string decides the content gravity, whether the title
 * shows, and which listener goes on which button. This is all set in onCreate. A dialog built with
 * a view shows that view as its whole content instead.
 */
public class BANMyDialog extends Dialog {

	Context context;
	 /**
	  * Compared with equals in onCreate, so it must be non-null whenever no view was given; a
	  * value matching no branch leaves the message empty and both buttons without listeners.
	  */
	 String idState;
	 String message;
	 String confirm;
	 String cancel;
	 View view;
	 String title;
	android.view.View.OnClickListener onClickListener;
	/**
	 * Set only by the seven-argument constructor and read only by the exitlongin and longin
	 * branches; with any other constructor those branches attach a null listener, so tapping
	 * cancel there runs no code.
	 */
	android.view.View.OnClickListener onClickListenercancel;

	public BANMyDialog(Context context, View view, android.view.View.OnClickListener onClickListener) {
		super(context,R.style.MyDialog);
		this.context = context;
		this.view = view;
		this.onClickListener = onClickListener;

	}
	
	public BANMyDialog(Context context,String message, String idState,String confirm,String cancel,android.view.View.OnClickListener onClickListener) {
		super(context, R.style.MyDialog);
		this.context = context;
		this.message = message;
		this.idState = idState;
		this.confirm = confirm;
		this.cancel = cancel;
		this.onClickListener = onClickListener;
}
	
	/**
	 * Leaves confirm, cancel and both listeners null, so the cancel button is hidden and, except
	 * in ordercancel, confirm gets a null listener.
	 */
	public BANMyDialog(Context context,String message, String idState) {
		super(context, R.style.MyDialog);
		this.context = context;
		this.message = message;
		this.idState = idState;
	
	}
	public BANMyDialog(Context context,String message, String idState,String confirm,String cancel, android.view.View.OnClickListener onClickListener,android.view.View.OnClickListener onClickListenercancel) {
		super(context, R.style.MyDialog);
		this.context = context;
		this.message = message;
		this.idState = idState;
		this.confirm = confirm;
		this.cancel = cancel;
		this.onClickListener = onClickListener;
		this.onClickListenercancel=onClickListenercancel;
}
	public BANMyDialog(Context context,String title, String message, String idState,String confirm,String cancel,android.view.View.OnClickListener onClickListener) {
		super(context, R.style.MyDialog);
		this.context = context;
		this.message = message;
		this.idState = idState;
		this.confirm = confirm;
		this.cancel = cancel;
		this.title = title;
		this.onClickListener = onClickListener;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A supplied view replaces the whole layout and no idState logic runs; the listener passed
		// with it is not attached here, so the view's own code must wire its clicks.
		if (view != null) {
			setContentView(view);
			return;
		}
setContentView(R.layout.my_dialog);
	TextView	tv_content=findViewById(R.id.tv_content);
	TextView tv_title = findViewById(R.id.tv_title);
	Button btnCancel=findViewById(R.id.btnCancel);
	Button btnConfirm=findViewById(R.id.btnConfirm);
	findViewById(R.id.view);
	LinearLayout layout=findViewById(R.id.ll_buttom);
	View views=findViewById(R.id.views);
	btnConfirm.setText(confirm);
	btnCancel.setText(cancel);
	// An empty or null cancel text hides both the cancel button and the views element; for
	// example, cancel = "" leaves only the confirm button.
	if (TextUtils.isEmpty(cancel)){
		views.setVisibility(View.GONE);
		btnCancel.setVisibility(View.GONE);
	}else {
		views.setVisibility(View.VISIBLE);
		btnCancel.setVisibility(View.VISIBLE);
		btnCancel.setText(cancel);
	}
	if (idState.equals("1")) {
		tv_content.setText(message);
		// Runs after the cancel check, so this branch and the exitlongin and longin branches show
		// views again even when the cancel button was hidden.
		views.setVisibility(View.VISIBLE);
		btnConfirm.setOnClickListener(onClickListener);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();

			}
		});

	}else if (idState.equals("exitlongin")) {
		tv_content.setText(message);
		views.setVisibility(View.VISIBLE);
		// Centres the message; the 1, paizhao and ordertishi1 branches keep the layout's own
		// gravity, while yuyue and clienttishi force left.
		tv_content.setGravity(Gravity.CENTER);
		btnConfirm.setOnClickListener(onClickListener);
		btnCancel.setOnClickListener(onClickListenercancel);

	}else if (idState.equals("longin")) {
		tv_content.setText(message);
		views.setVisibility(View.VISIBLE);
		tv_content.setGravity(Gravity.CENTER);
		btnConfirm.setOnClickListener(onClickListener);
		btnCancel.setOnClickListener(onClickListenercancel);

	}else if (idState.equals("paizhao")) {
			tv_content.setText(message);
		btnConfirm.setOnClickListener(onClickListener);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();

			}
		});

	}else if (idState.equals("ordertishi1")) {
		// Only this branch makes the title visible; title is null unless the title constructor was
		// used.
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText(title);
		tv_content.setText(message);
		btnConfirm.setOnClickListener(onClickListener);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();

			}
		});

	}else if (idState.equals("ordercancel")) {
		tv_content.setText(message);
		tv_content.setGravity(Gravity.CENTER);
		// Roles are swapped here: the caller's listener goes on the cancel button, and confirm
		// only dismisses.
		btnCancel.setOnClickListener(onClickListener);
		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();

			}
		});

	}else if (idState.equals("phone")) {
		tv_content.setText(message);
		tv_content.setGravity(Gravity.CENTER);
		btnConfirm.setOnClickListener(onClickListener);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();

			}
		});

	}else if (idState.equals("yuyue")) {
		tv_content.setText(message);
		tv_content.setGravity(Gravity.LEFT);
		btnConfirm.setOnClickListener(onClickListener);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();

			}
		});

	}else if (idState.equals("clienttishi")) {
		tv_content.setText(message);
		tv_content.setGravity(Gravity.LEFT);
		btnConfirm.setOnClickListener(onClickListener);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismiss();

			}
		});

	}
		
	}

}
