/*
 * Builds and drives a paged message-board screen entirely in code. It shows a thread list, then an
 * open thread's messages, plus a dialog for posting. All state lives in static fields shared
 * across calls: the page offsets, the open threadid (0 means the list), the page size, and the
 * buttons whose enabled state the handlers change. showMessageScreen builds the views, and
 * createWidgetPanel stores the content layout and starts the first load. Every later load goes
 * through showMessages, which clears the layout, fetches a page with TiddaMessages on a worker
 * thread and rebuilds the rows on the UI thread; posting follows the same worker-then-UI pattern
 * and reloads on success.
 */
package com.ts.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ts.social.TiddaMessages.message;
import com.ts.utility.Utility;

import java.util.ArrayList;

/**
 * Every member is static, so only one message screen's state exists at a time, and building a new
 * screen overwrites the previous buttons and layout.
 */
public class MessageForm {
	
	/**
	 * Padding in pixels applied on all four sides of row icons and row texts.
	 */
	private static int RowPadding = 5;
	/**
	 * Static so that the click handlers and the load handler in showMessages can toggle them; they
	 * are replaced each time showMessageScreen runs.
	 */
	static Button btPrevious, btNext, btClose;
	/**
	 * index is the offset of the thread-list page and indexDetails the offset inside an open
	 * thread; indexCurrent holds whichever of the two showMessages last picked for its request.
	 */
	public static int index = 0, indexDetails=0, indexCurrent;
	/**
	 * Page size: how many entries each request asks for and how far Previous and Next move the
	 * active offset.
	 */
	public static int count = 5;
	/**
	 * Message category; values 0 to 3 are mapped to request types in showMessages and
	 * createMessageEditForm.
	 */
	static int messageType = 1;
	/**
	 * Zero means the thread list is shown; any other value is the id of the open thread and
	 * switches paging over to indexDetails.
	 */
	public static int threadid = 0;
	/**
	 * Copied into the label beside Previous when the screen is built; changing it later does not
	 * update that label.
	 */
	public static String titleText = "";
	
	/**
	 * Sent with every load and post request through TiddaMessages.
	 */
	public static String userName = "", password = "", gameName = "";
	
	/**
	 * Container that showMessages empties and refills; createWidgetPanel must assign it before
	 * showMessages first runs.
	 */
	private static LinearLayout layout;
	/**
	 * The post dialog most recently opened; its Cancel button and a successful post both dismiss
	 * whatever dialog this holds.
	 */
	public static Dialog dialogPost;

	/**
	 * Builds the whole message screen and starts loading the first page of threads. messageType
	 * selects the message category and must be set before createButton, which reads it to decide
	 * whether the Post button is shown.
	 */
	public static void showMessageScreen(final Activity activity, int nType) {
		messageType = nType;
		
		View buttonBar;
		buttonBar = createButton(activity);
		// Each new screen starts on the first thread-list page; threadid and indexDetails keep
		// their current values.
		index = 0;

		// Base layout.
		LinearLayout baseLayout = new LinearLayout(activity);
		// The 100-pixel bottom margin leaves room for the toolbar that adLayout pulls up into this
		// space.
		LayoutUtils.Layout.WidthFill_HeightFill.applyLinearLayoutParams(baseLayout);
		baseLayout.setOrientation(LinearLayout.VERTICAL);
		((LinearLayout.LayoutParams) baseLayout.getLayoutParams()).setMargins(0, 0, 5, 100);
		
		LinearLayout layoutPP = new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(layoutPP);
		layoutPP.setOrientation(LinearLayout.HORIZONTAL);
		((LinearLayout.LayoutParams) layoutPP.getLayoutParams()).setMargins(5, 0, 5, 0);
		
		btPrevious = new Button(activity);
		btPrevious.setText("<<");
		btPrevious.setTextSize(24);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableRowParams(btPrevious);
		// Disabled at start because the first page has offset 0 and there is nothing before it.
		btPrevious.setEnabled(false);
		btPrevious.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Moves the active offset back one page; reaching 0, for example 10 then 5 then 0
				// with a page size of 5, disables Previous again.
				if(threadid == 0){
					index -= count;
					if(index == 0)
						btPrevious.setEnabled(false);
				}else{
					indexDetails -= count;
				
					if(indexDetails == 0)
						btPrevious.setEnabled(false);	
				}
				if(true){
					// Stepping back always leaves a later page, so Next is turned on before the
					// reload.
					btNext.setEnabled(true);
					showMessages(activity);
				}
			}
			
		});
		
		TextView txtTitle = new TextView(activity);
		txtTitle.setText(titleText);
		txtTitle.setTextSize(16);
		txtTitle.setTextColor(Color.BLACK);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableRowParams(txtTitle);
		
		layoutPP.addView(btPrevious);
		layoutPP.addView(txtTitle);
		
		LinearLayout layoutN = new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(layoutN);
		layoutN.setOrientation(LinearLayout.HORIZONTAL);
		layoutN.setGravity(Gravity.RIGHT);
		
		btNext = new Button(activity);
		btNext.setText(">>");
		btNext.setTextSize(24);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableRowParams(btNext);
		
		btNext.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if(true){
					// Moves the active offset forward one page. The load handler then sets Next's
					// enabled state again from the size of the page that comes back.
					if(threadid == 0)
						index += count;
					else
						indexDetails += count;
					btPrevious.setEnabled(true);	
					showMessages(activity);	
				}
			}
			
		});
		
		layoutN.addView(btNext);
		
		layoutPP.addView(layoutN);

		ScrollView scrollView = new ScrollView(activity);
		LayoutUtils.Layout.WidthFill_HeightFill.applyViewGroupParams(scrollView);
		scrollView.setPadding(0, 0, 0, 0);
		scrollView.setScrollContainer(true);
		scrollView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// createWidgetPanel stores layout and starts the first load, so it must run after
		// btPrevious and btNext exist, because the load handler toggles btNext.
		scrollView.addView(createWidgetPanel(activity));
		baseLayout.addView(scrollView);
		
		// The negative top margin set below pulls the toolbar and ad up by 130 pixels, so they
		// overlap the bottom of the fill-height scroll area instead of being pushed off screen.
		LinearLayout adLayout = new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(adLayout);
		adLayout.setOrientation(LinearLayout.VERTICAL);
		((LinearLayout.LayoutParams) adLayout.getLayoutParams()).setMargins(0, -130, 0, 0);
		
		
		adLayout.addView(buttonBar);
		
		// Base layout.
		LinearLayout rootLayout = new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightFill.applyLinearLayoutParams(rootLayout);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.addView(layoutPP);
		rootLayout.addView(baseLayout);
		
		// The ad view is added only when the flag is on. Without a network it still loads but is
		// set INVISIBLE, which keeps its space in the layout.
		if(scoreMain.bShowAds){
			WebView wv = new WebView(activity);     
			WebSettings settings = wv.getSettings();
			settings.setSupportZoom(true);
			 
			wv.loadUrl("http://ads.example/ads.aspx?type=2&id=" + scoreMain.gameName);
					
			if (!Utility.isNetworkConnected(activity)){
				wv.setVisibility(View.INVISIBLE);
			}
			else
				wv.setVisibility(View.VISIBLE);
			
			adLayout.addView(wv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		
		rootLayout.addView(adLayout);
		
		rootLayout.setBackgroundColor(Color.rgb(184, 160, 56));
		// Replaces the activity's whole content, so the views of any earlier screen are dropped.
		activity.setContentView(rootLayout);
	}

	private static void showPostMessageDialog(final Activity activity, final message m){
		// A new dialog is made on each call. m is null when posting from the toolbar, or the
		// tapped message when replying from a row.
		dialogPost = new Dialog(activity);
		dialogPost.setContentView(createMessageEditForm(activity, m));
		dialogPost.setTitle("Post Message");
		dialogPost.show();
	}
	
	/**
	 * Builds the bottom toolbar. Post is only offered for messageType 0 and 1.
	 */
	private static View createButton(final Activity activity) {
		LinearLayout baseLayout = new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(baseLayout);
		baseLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		final TableLayout table = new TableLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightFill.applyViewGroupParams(table);
		// All three columns stretch so the buttons share the spare width; when Post is left out,
		// the other two share it.
		table.setColumnStretchable(1, true);
		table.setColumnStretchable(2, true);
		table.setColumnStretchable(0, true);
		
		Button btRefresh = new Button(activity);
		btRefresh.setText("Refresh");
		btRefresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reloads the current page of whichever view is open, using the offsets as they
				// stand.
				showMessages(activity);
				
			}});
		Button btPost = new Button(activity);
		btPost.setText("Post Message");
		btPost.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With a null message, the post goes to the current threadid, which is 0 while the
				// thread list is shown.
				showPostMessageDialog(activity, null);
			}});
		
		btClose = new Button(activity);
		btClose.setText("Close");
		btClose.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Inside a thread, Close acts as Back: it returns to the thread-list page that was
				// left and sets Previous from index. Outside a thread it hands control to the
				// activity, which must be a MessageActivity, or the cast throws
				// ClassCastException.
				if(threadid != 0){
					indexDetails=0;
					threadid = 0;
					
					if(index == 0)
						btPrevious.setEnabled(false);
					else
						btPrevious.setEnabled(true);
					
					// Next is turned on here, and the reload then sets it again from the returned
					// page size.
					btNext.setEnabled(true);
					
					btClose.setText("Close");
					
					showMessages(activity);
				}else
					((MessageActivity)activity).showFirstScreen();
					
			}});
		
		TableRow row = new TableRow(activity);			
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableRowParams(btRefresh);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableRowParams(btPost);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableRowParams(btClose);
		
		
		row.addView(btRefresh);
		if(messageType == 0 || messageType == 1)
			row.addView(btPost);
		row.addView(btClose);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableLayoutParams(row);
		table.addView(row);
		baseLayout.addView(table);
		baseLayout.setBackgroundColor(Color.rgb(184, 160, 56));
		return baseLayout;
	}
	
	private static View createSpacer(Context context) {
	    // A plain view filled with light gray at alpha 200 of 255, so it is slightly see-through.
	    View view = new View(context);
	    view.setBackgroundColor(Color.argb(200, 226, 226, 226));
	    return view;
	}
	
	/**
	 * Builds one table row for a message. With nType 0 it holds an edit icon and the message's
	 * name; with any other value it holds only the message text, with a 50-pixel right margin.
	 */
	public static TableRow createRow(message m, final MessageActivity activity, int nType){
		TableRow row = new TableRow(activity);
		//title row
		if(nType == 0){
			//table for button and message
			TableLayout table = new TableLayout(activity);
			LayoutUtils.Layout.WidthWrap_HeightWrap.applyViewGroupParams(table);
			TableRow row1 = new TableRow(activity);
			LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableLayoutParams(row1);
			
				//Button
				ImageView bt = new ImageView(activity);
				bt.setAdjustViewBounds(true);
				bt.setScaleType(ScaleType.FIT_CENTER);
				bt.setMaxHeight(45);
				bt.setMaxWidth(45);
				bt.setImageResource(android.R.drawable.ic_menu_edit);
				bt.setPadding(RowPadding, RowPadding, RowPadding, RowPadding);				
				LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableRowParams(bt);
				// The message is stored as the icon's tag, so the listener reads back which row
				// was tapped.
				bt.setTag(m);
				bt.setOnClickListener(new OnClickListener() {
					
				@Override
					public void onClick(View v) {
						// load message details.
						message m = (message)v.getTag();
						// In the thread list, a tap opens that thread at its first page; inside a
						// thread, it opens the post dialog as a reply to that message.
						// Integer.parseInt throws NumberFormatException if m.threadid is not a
						// decimal integer.
						if(threadid == 0){
							//show message details for particular thread			
							indexDetails=0;
							btPrevious.setEnabled(false);
							btNext.setEnabled(true);	
							threadid = Integer.parseInt(m.threadid);
							
							btClose.setText("Back");
							
							showMessages(activity);
						}else{
							showPostMessageDialog(activity, m);
						}
						
						
					}
				
				});
			
			//title
			TextView txt = new TextView(activity);
			txt.setText(m.name);
			txt.setTextColor(Color.BLACK);
			txt.setPadding(RowPadding, RowPadding, RowPadding, RowPadding);
			
			LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableRowParams(txt);
			row.addView(bt);
			row.addView(txt);
		}
		else{
			
			//message
			TextView txt = new TextView(activity);
			txt.setText(m.msg);
			txt.setTextColor(Color.BLACK);
			
			txt.setPadding(RowPadding, RowPadding, RowPadding, RowPadding);
			
			LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableRowParams(txt);
			txt.requestLayout();
			
			TableRow.LayoutParams params =  new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 50, 0);
			
			row.addView(txt, params);
			
		}
		
		return row;
	}
	/**
	 * Builds the post form: label, text box and a Post/Cancel row. Credentials, messageType and
	 * threadid are read when Post is tapped, not when the form is built.
	 */
	private static View createMessageEditForm(final Activity activity, final message m){
		
		LinearLayout form = new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(form);
		form.setOrientation(LinearLayout.VERTICAL);
		
		// Message label.
		TextView labelMessage = new TextView(activity);
		labelMessage.setText("Enter Message:");
		labelMessage.setTextColor(Color.BLACK);
		labelMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyViewGroupParams(labelMessage);
		labelMessage.setWidth(320);
		
		final EditText edtMessage = new EditText(activity);
		edtMessage.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		edtMessage.setHeight(120);
		
		LinearLayout buttonLayout = new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(buttonLayout);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		final TableLayout table = new TableLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightFill.applyViewGroupParams(table);
		table.setColumnStretchable(0, true);
		table.setColumnStretchable(1, true);
		
		Button btPost = new Button(activity);
		btPost.setText("Post");
		btPost.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// setCancelable lets Back close the spinner, but the worker thread keeps running
				// and the handler still fires when it ends.
				final ProgressDialog dialog = ProgressDialog.show(activity, "", "Posting messages...", true);
		        dialog.setCancelable(true);
		        
				// server issued response.
				final TiddaMessages msg = new TiddaMessages();
				msg.username = userName;
				msg.password = password;
				// The text is read on the UI thread before the worker starts, because Android
				// views should only be touched from the thread that created them.
				final String text = edtMessage.getText().toString();
				// Created inside the click, so it is tied to the UI thread's looper; handleMessage
				// runs there, and runOnUiThread then runs the Runnable at once.
				final Handler handler = new Handler(){
	                @Override
	                public void handleMessage(Message msg2) {
	                    super.handleMessage(msg2);
	                    
	                    activity.runOnUiThread(new Runnable() {
	                        public void run() {
	                        	
	                        	dialog.dismiss();
	                        	
	                            // On an error status the alert shows msg.error and the post dialog
	                            // stays open, so the typed text is kept for another try.
	                            // compareToIgnoreCase also matches "Error" or "ERROR".
	                            if (msg.status.compareToIgnoreCase("error") == 0) {
	                                new AlertDialog.Builder(activity)
	                                    .setTitle("Message")
	                                    .setMessage(msg.error)
	                                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
	                                        public void onClick(DialogInterface arg0, int arg1) {
	                                        }
	                                    })
	                                    .show();
	                                
	                                return;
	                            }
	                            
	                            // Only on success is the dialog closed and the current page
	                            // reloaded, so the new post appears in the list.
	                            dialogPost.dismiss();
	                            
	                            showMessages(activity);
	                        }
	                    });
	                }
	            };
	            
	            // execute async task.
	            new Thread() {
	                public void run() {
	                	String threadID;
	                	
	                	// A reply started from a message row (only for messageType 0 or 1) goes to that
	                	// message's thread. Otherwise the open thread is used, which is "0" in the
	                	// thread list.
	                	if((m != null) && (messageType == 1 || messageType == 0)){
	                		threadID = m.threadid;
	                	}else{
	                		threadID = "" + threadid;
	                	}
	                		
	                	
	                    // Uses the same mapping from messageType to request type as the message
	                    // loading in showMessages.
	                    if (messageType == 1)
	                    	msg.createMessage(gameName, 1, threadID, text);
	                    else
	                    	if (messageType == 0)
		                    	msg.createMessage(gameName, 2, threadID, text);
	                    	else
	                    		if (messageType == 2)
			                    	msg.createMessage(gameName, 3,  threadID, text);
	                    		else
	                    			if (messageType == 3)
	                    				msg.createMessage(gameName, 4,  threadID, text);
	                	                
	                    // Signals completion whatever the request returned; the handler reads the
	                    // outcome from the shared TiddaMessages object.
	                    handler.sendEmptyMessage(0);
	                }
	            }.start();				
			}});
		Button btCancel = new Button(activity);
		btCancel.setText("Cancel");
		btCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes the dialog without sending anything; the text typed so far is lost.
				dialogPost.dismiss();
			}});
		
		TableRow row = new TableRow(activity);			
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableRowParams(btPost);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableRowParams(btCancel);
		
		row.addView(btPost);
		row.addView(btCancel);
		LayoutUtils.Layout.WidthWrap_HeightWrap.applyTableLayoutParams(row);
		table.addView(row);
		
		buttonLayout.addView(table);
		
		form.addView(labelMessage);
		form.addView(edtMessage);
		form.addView(buttonLayout);
		
		form.setBackgroundColor(Color.rgb(184, 160, 56));
		
		return form;
	}
	
	static void showMessages(final Activity activity){
		// Picks the offset for the active view: index for the thread list, indexDetails inside a
		// thread. The worker sends indexCurrent with the request.
		if(threadid == 0)
			indexCurrent = index;
		else
			indexCurrent = indexDetails;
			
		final ProgressDialog dialog = ProgressDialog.show(activity, "", "Loading messages...", true);
        dialog.setCancelable(true);
        
		// server issued response.
		final TiddaMessages msg = new TiddaMessages();
		msg.username = userName;
		msg.password = password;
		
		// The old rows are removed at once, so the area is empty while the spinner shows, and it
		// stays empty if the request reports an error.
		layout.removeAllViewsInLayout();
		
    	// Created on the UI thread that called showMessages, so the worker's sendEmptyMessage
    	// brings control back to the UI thread.
    	final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg2) {
                super.handleMessage(msg2);
                
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                    	
                    	dialog.dismiss();
                    	
                        // An error shows msg.error in an alert and returns before any rows or
                        // button states change.
                        if (msg.status.compareToIgnoreCase("error") == 0) {
                            new AlertDialog.Builder(activity)
                                .setTitle("Message")
                                .setMessage(msg.error)
                                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {
                                    }
                                })
                                .show();
                            
                            return;
                        }
                        
                        AnimUtils.setLayoutAnim_slideupfrombottom(layout, activity);
                        // show list of threads.                        
                        ArrayList<TableRow> list = new ArrayList<TableRow>();
                                               
                        // This local count is the number of rows returned. It hides the page-size
                        // field, which is why the comparison below names MessageForm.count.
                        int count = msg.listMessage.size();
                        
                        // A short page (for example 3 rows with a page size of 5) is taken as the
                        // last page, so Next is turned off. A full page turns Next on, even if no
                        // more rows follow.
                        btNext.setEnabled(count >= MessageForm.count);
                        
                        // Each message adds two views to layout: a horizontal row with the edit
                        // icon and the name at size 18 sp, then the message body on its own line
                        // below.
                        for(int i=0; i < count; i++){
                        	LinearLayout subLayout = new LinearLayout(activity);
                        	LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(subLayout);
                        	subLayout.setOrientation(LinearLayout.HORIZONTAL);                    	
                        	
                        	ImageView btn = new ImageView(activity);
                			btn.setAdjustViewBounds(true);
                			btn.setScaleType(ScaleType.FIT_CENTER);
                			btn.setMaxHeight(45);
                			btn.setMaxWidth(45);
                			btn.setImageResource(android.R.drawable.ic_menu_edit);
                			btn.setPadding(RowPadding, RowPadding, RowPadding, RowPadding);				
                			LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(btn);
                			// The message is stored as the icon's tag so the shared listener can
                			// tell which entry was tapped.
                			btn.setTag(msg.listMessage.get(i));
                			btn.setOnClickListener(new OnClickListener() {
                				
                			@Override
                				public void onClick(View v) {
                					// load message details.
                					
                					message m = (message)v.getTag();
                					// Same handling as the icons built by createRow: in the list,
                					// open the thread at its first page; inside a thread, reply to
                					// the tapped message.
                					if(threadid == 0){
                						//show message details for particular thread			
                						indexDetails=0;
                						btPrevious.setEnabled(false);
                						btNext.setEnabled(true);	
                						threadid = Integer.parseInt(m.threadid);
                						
                						btClose.setText("Back");
                						
                						showMessages(activity);
                					}else{
                						showPostMessageDialog(activity, m);
                					}
                					
                				}
                			
                			});
                                                       			
                			
                			TextView txt = new TextView(activity);
                			txt.setText(msg.listMessage.get(i).name);
                			txt.setTextColor(Color.BLACK);
                			txt.setTextSize(18);
                			                		
                			subLayout.addView(btn);
                			
                			subLayout.addView(txt);
                			
                			layout.addView(subLayout);
                			
                    		TextView txt2 = new TextView(activity);
                			txt2.setText(msg.listMessage.get(i).msg);
                			
                			txt2.setTextColor(Color.BLACK);
                			
                			LayoutUtils.Layout.WidthWrap_HeightWrap.applyLinearLayoutParams(txt2);
                			
                			layout.addView(txt2);
                    		
                        }
                    }
                });
            }
        };
        
        // execute async task.
		new Thread() {
            public void run() {
                    
                // messageType 1, 0, 2 and 3 map to request types 1, 2, 3 and 4. Any other
                // messageType value sends no request, but the handler still runs.
                if (messageType == 1)
                	msg.getMessages(gameName, 1, threadid, indexCurrent, count);
                else
                	if (messageType == 0)
                		msg.getMessages(gameName, 2, threadid, indexCurrent, count);
                	else
                		if (messageType == 2)
                			msg.getMessages(gameName, 3,  threadid, indexCurrent, count);
                		else
                			if (messageType == 3)
                				msg.getMessages(gameName, 4,  threadid, indexCurrent, count);
                
                // Sent even when messageType matched no branch, so the spinner is always dismissed
                // and the handler checks whatever status the object holds.
                handler.sendEmptyMessage(0);
            }
        }.start();
	       					
        
	}
	
	/**
	 * Creates the vertical container for message rows, stores it in layout and starts the first
	 * load into it. The load fills it later, so the returned view is empty at first; calling this
	 * again replaces layout, and later loads go into the new container.
	 */
	public static View createWidgetPanel(Activity activity) {
			
		layout = new LinearLayout(activity);
		LayoutUtils.Layout.WidthFill_HeightWrap.applyLinearLayoutParams(layout);
		layout.setOrientation(LinearLayout.VERTICAL);
		showMessages(activity);
			
		return layout;
	}
}
