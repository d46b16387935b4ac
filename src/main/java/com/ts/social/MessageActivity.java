/*
 * Shows a full-screen translucent menu for logging in or out, signing up, and opening message
 * screens for feedback or game tips; when nMode is nonzero it skips the menu and opens the tips
 * screen directly. Callers set the static fields dbPath, gameName and nMode before the activity
 * starts. Credentials come from usageDB under "userid" and "password". LoginForm calls back
 * through updateUserPassword, which rereads them and enables or disables the message buttons.
 * Button handlers copy the credentials into MessageForm's static fields before opening a screen.
 */
package com.ts.social;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.ts.social.LayoutUtils.Layout;
import com.ts.utility.usageDB;

import java.util.Hashtable;

public class MessageActivity extends Activity implements ILoginUpdate  {

	public static final int MENU_ITEM_START = 1;
    public static final int MENU_ITEM_PREF = 2;

    public static Hashtable<String, Integer> imageIDs = new Hashtable<String, Integer>();

    public static boolean bcustomImages = false;
    
	static Dialog dialogPost = null;
	public static String dbPath = "";
	public static String gameName = "";
	public static int nMode = 0; 		
	
	private Button btLogin = null;
	private Button btFeedback;
	private Button btGameTips;
	private Button btCreateNewAccount;

	private String userid = "";
	private String password = "";
	int nVal = 0;
	int fontSize = 20;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before any content view is set, and showFirstScreen
		// sets it further down.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setTheme(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		
		MessageForm.gameName = MessageActivity.gameName; 
		// Registers this activity so LoginForm can report a login through updateUserPassword.
		LoginForm.loginUpdate = this;
		
		// At this point btLogin is still null, so the call only loads the stored credentials and
		// sets nVal to 0.
		updateUserPassword(false, "");			
		if (nMode == 0) {
			showFirstScreen();
		} else {
			MessageForm.userName = userid;
			MessageForm.password = password;
			
			// A title set earlier is kept, and the default is used only when the title is empty.
			if (MessageForm.titleText.compareTo("") == 0) {
				MessageForm.titleText = "Game Tips & Tricks";
			}
			// Mode 1 is the same screen that the Game Tips button opens.
			MessageForm.showMessageScreen(this, 1);			
		}	    
	}

	@Override
	public void updateUserPassword(boolean bValid, String pid) {
		usageDB.dbPath = dbPath;
		this.userid = usageDB.getValue("userid","");
		this.password = usageDB.getValue("password","");
		
		// Before the menu is built, btLogin is null, so this branch runs even when credentials are
		// stored. For that reason showFirstScreen works out nVal on its own.
		if ((btLogin == null) || (userid.compareTo("") == 0) || (password.compareTo("") == 0)) {
			nVal = 0;
			enableDisable(false);
		}
		else {
			nVal = 1;
			btLogin.setText("Logout");
			enableDisable(true);
		}
	}
	
	/**
	 * The null checks let this run before createFirstScreen has made the buttons.
	 */
	void enableDisable(boolean bEnable) {
		if (btFeedback != null) btFeedback.setEnabled(bEnable);
		if (btGameTips != null) btGameTips.setEnabled(bEnable);
	}
	
	public void showFirstScreen() {		
		if (nMode == 0)
		{
			usageDB.dbPath = dbPath;
			this.userid = usageDB.getValue("userid","");
			this.password = usageDB.getValue("password","");
			// nVal is 1 only when both stored values are non-empty, for example userid "a" and
			// password "b". An empty password gives 0.
			if ("".equals(userid) || "".equals(password)) nVal = 0;
			else nVal = 1;
			
			setContentView(createFirstScreen(this));
		} else {
			finish();
		}
	}
	
	private View createFirstScreen(final MessageActivity activity) {
		
		LinearLayout vgCL = new LinearLayout(activity);
		Layout.WidthFill_HeightFill.applyLinearLayoutParams(vgCL);
		vgCL.setOrientation(LinearLayout.VERTICAL);
		vgCL.setGravity(Gravity.CENTER_VERTICAL);
		vgCL.setBackgroundColor(Color.rgb(184, 160, 56));		

		btLogin = new Button(activity);
		btLogin.setText("Login");
		btLogin.setTextSize(fontSize);
		btLogin.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				// Logging out clears all three stored keys. It relies on usageDB.dbPath having
				// been set earlier by showFirstScreen or updateUserPassword.
				if (nVal == 1) {
					//Logout.
					usageDB.updateValue("userid", "");
					usageDB.updateValue("password", "");
					usageDB.updateValue("pid", "");
					btLogin.setText("Login");
					nVal = 0;
					enableDisable(false);										
				} else {
					LoginForm.showLoginForm(activity);
				}
			}
		});

		btCreateNewAccount = new Button(activity);
		btCreateNewAccount.setText("Signup");
		btCreateNewAccount.setTextSize(fontSize);
		btCreateNewAccount.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				LoginForm.showCreateForm(activity);
			}
		});

		TableLayout topTL = new TableLayout(activity);
        Layout.WidthWrap_HeightWrap.applyViewGroupParams(topTL);
        topTL.setColumnStretchable(0, true);
        topTL.setColumnStretchable(1, true);

        Button exitButton = new Button(activity);
        exitButton.setText("Close");
        exitButton.setTextSize(fontSize);
        exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish(); 
			}
		});
        
		
		btFeedback = new Button(activity);
		btFeedback.setText("Feature request/Feedback");
		btFeedback.setTextSize(fontSize);
		btFeedback.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				// The credentials are read when the button is clicked, so values refreshed by
				// updateUserPassword after a login are the ones passed on.
				MessageForm.userName = userid;
				MessageForm.password = password;				
				MessageForm.titleText = "Feedback/Feature Request";
								
				MessageForm.showMessageScreen(activity, 0);
			}
		});

		btGameTips = new Button(activity);
		btGameTips.setText("Game Tips & Tricks");
		btGameTips.setTextSize(fontSize);
		btGameTips.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				MessageForm.userName = userid;
				MessageForm.password = password;				
				MessageForm.titleText = "Game Tips & Tricks";
				
				MessageForm.showMessageScreen(activity, 1);				
			}
		});
		
		// When nVal is 1, the message buttons keep their default enabled state and only the login
		// label changes.
		if (nVal == 0){
			enableDisable(false);
		} else {
			btLogin.setText("Logout");
		}
		
		TableLayout tl = new TableLayout(activity);
		Layout.WidthWrap_HeightWrap.applyViewGroupParams(tl);
		tl.setColumnStretchable(0, true);
		tl.setColumnStretchable(1, true);
		TableRow trh = new TableRow(activity);

		// Row layout params are applied before the buttons are added to the TableRow, so both
		// share the stretchable columns.
		Layout.WidthWrap_HeightWrap.applyTableRowParams(btLogin);
		Layout.WidthWrap_HeightWrap.applyTableRowParams(btCreateNewAccount);

		trh.addView(btLogin);
		trh.addView(btCreateNewAccount);

		Layout.WidthWrap_HeightWrap.applyTableLayoutParams(trh);
		tl.addView(trh);
		vgCL.addView(tl);
		
		
		vgCL.addView(btFeedback);
		vgCL.addView(btGameTips);

		vgCL.addView(topTL);
        vgCL.addView(exitButton);
		
		return(vgCL);
	}	
}
