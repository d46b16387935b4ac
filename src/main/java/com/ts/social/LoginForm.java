/*
 * Builds the login and account-creation dialogs in code and runs what happens when they are
 * submitted. Both show methods share createForm and the static dialogLogin, which the Cancel
 * button and the success path dismiss. Pressing the action button checks the fields on the UI
 * thread, then a worker thread calls TiddaUser1 and, on a valid login, saves the credentials to
 * usageDB. A Handler brings the result back to the UI thread, which closes the progress dialog and
 * then either shows the error or closes the form and calls loginUpdate. loginUpdate must be set
 * before any login succeeds, because it is called without a null check.
 */
package com.ts.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ts.utility.usageDB;

public class LoginForm {
	
	// Told how a login or signup ended; each activity sets it before showing a form.
	public static ILoginUpdate loginUpdate = null;
	
	/**
	 * The form shown last; each show method overwrites it, so a newer form replaces the one that
	 * Cancel and the success path close.
	 */
	public static Dialog dialogLogin;

	/**
	 * User id and password; Login checks them with the users service.
	 */
	public static void showLoginForm(final Activity activity) {
		dialogLogin = new Dialog(activity);
		dialogLogin.setContentView(createForm(activity, new String[] {"User ID", "Password"}, "Login"));
		dialogLogin.setTitle("User Login");
		dialogLogin.show();
	}

	/**
	 * Name, user id, email and password; Create makes the account and logs it in.
	 */
	public static void showCreateForm(final Activity activity) {
		dialogLogin = new Dialog(activity);
		dialogLogin.setContentView(createForm(activity, new String[] {"Name", "User ID", "Email", "Password"}, "Create"));
		dialogLogin.setTitle("Create Account");
		dialogLogin.show();
	}
	
	/**
	 * Its OK button only closes the alert, so the form beneath stays open for another try.
	 */
	private static void showMessage(final Activity activity, String text) {
		new AlertDialog.Builder(activity)
			.setTitle("Message")
			.setMessage(text)
			.setNegativeButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
				}
			})
			.show();
	}
	
	/**
	 * A label and a field for each name in fields; the last field is the password. On success the user id,
	 * password and pid are stored in usageDB, the form closes and loginUpdate is told. On an error
	 * the form stays open.
	 */
	private static View createForm(final Activity activity, final String[] fields, final String action) {
		
		LinearLayout form = new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(form);
		form.setOrientation(LinearLayout.VERTICAL);
		
		// Parallel to fields: edits[i] holds the input for fields[i].
		final EditText[] edits = new EditText[fields.length];
		for (int i = 0; i < fields.length; i++) {
			TextView label = new TextView(activity);
			label.setText(fields[i] + ":");
			label.setTextColor(Color.BLACK);
			label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			LayoutUtils.Layout.WidthWrap_HeightWrap.applyViewGroupParams(label);
			label.setWidth(320);
			
			edits[i] = new EditText(activity);
			edits[i].setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
			edits[i].setSingleLine(true);
			
			form.addView(label);
			form.addView(edits[i]);
		}
		// The last name in fields is always treated as the password and masked, so fields must not
		// be empty.
		edits[fields.length - 1].setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		LinearLayout buttonLayout = new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(buttonLayout);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		final TableLayout table = new TableLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightFill.applyViewGroupParams(table);
		// Both columns stretch, so OK and Cancel share the width of the row.
		table.setColumnStretchable(0, true);
		table.setColumnStretchable(1, true);
		
		Button btOK = new Button(activity);
		btOK.setText(action);
		btOK.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The texts are read on the UI thread; an empty field sends nothing.
				final String[] values = new String[fields.length];
				for (int i = 0; i < fields.length; i++) {
					values[i] = edits[i].getText().toString();
					// The first empty field, in order, stops the submit; for example, an empty
					// Email on the create form shows "Please enter Email.".
					if (values[i].compareTo("") == 0) {
						showMessage(activity, "Please enter " + fields[i] + ".");
						return;
					}
				}
				// The login form has two fields and the create form four, so the count picks the
				// mode; in create mode User ID is the second field, values[1].
				final boolean bCreate = fields.length > 2;
				final String userid = values[bCreate ? 1 : 0];
				final String password = values[fields.length - 1];
				
				final ProgressDialog dialog = ProgressDialog.show(activity, "", "Logging in...", true);
		        // Cancelling only hides this progress dialog; the worker and the handler still run
		        // and act on the result.
		        dialog.setCancelable(true);
		        
				final TiddaUser1 user = new TiddaUser1();
				// Built inside the click listener, so it is bound to the main looper; the worker's
				// empty message signals that user now holds the outcome.
				final Handler handler = new Handler(){
	                @Override
	                public void handleMessage(Message msg2) {
	                    super.handleMessage(msg2);
	                    
	                    activity.runOnUiThread(new Runnable() {
	                        public void run() {
	                        	
	                        	dialog.dismiss();
	                        	
	                            // A failed login or signup shows user.error and leaves the form
	                            // open.
	                            if (!user.bValid) {
	                                showMessage(activity, user.error);
	                                return;
	                            }
	                            
	                            dialogLogin.dismiss();
	                            
	                            loginUpdate.updateUserPassword(true, user.pid);
	                        }
	                    });
	                }
	            };
	            
	            // execute async task.
	            new Thread() {
	                public void run() {
	                	// A new account is logged in as Login does once the server has made it.
	                	if (bCreate)
	                		user.createAccount(values[0], userid, values[2], password, 0);
	                	
	                	// When the signup does not report success, the login is skipped and the
	                	// outcome is read from what createAccount left in user.
	                	if (!bCreate || user.status.compareToIgnoreCase("success") == 0)
	                		user.isValid(userid, password);
	                	
	                	// Only a valid login writes the credentials and the pid to usageDB, and
	                	// this happens before the UI is told.
	                	if (user.bValid) {
	                		usageDB.updateValue("userid", userid);
	                		usageDB.updateValue("password", password);
	                		usageDB.updateValue("pid", user.pid);
	                	}
	                	
	                    // Sent on success and on failure alike, so the progress dialog is always
	                    // dismissed.
	                    handler.sendEmptyMessage(0);
	                }
	            }.start();
			}});
		
		Button btCancel = new Button(activity);
		btCancel.setText("Cancel");
		btCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes the form without telling loginUpdate.
				dialogLogin.dismiss();
			}});
		
		TableRow row = new TableRow(activity);			
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableRowParams(btOK);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableRowParams(btCancel);
		
		row.addView(btOK);
		row.addView(btCancel);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableLayoutParams(row);
		table.addView(row);
		
		buttonLayout.addView(table);
		form.addView(buttonLayout);
		
		form.setBackgroundColor(Color.rgb(184, 160, 56));
		
		return form;
	}
}
