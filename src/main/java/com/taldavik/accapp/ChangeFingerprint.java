/*
 * Lets the current user bind this device's fingerprint identity to their row in Users, or clear
 * it. onCreate wires the views and calls startFingerprint. On API 23 and above, outside demo mode,
 * that method starts a fingerprint scan and, in parallel, reloadMac, which reads the value already
 * stored for the user. The scan callback, reloadMac and the delete button all write the shared
 * macFingerprint field and then repaint the icon, text and delete button. Nothing reaches the
 * database until the save button writes macFingerprint into Users.Mac.
 */
package com.taldavik.accapp;

import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbFingerprint;

public class ChangeFingerprint extends ArbDbStyleActivity {

	private TextView textFingerprint;
	private ImageView imageFingerprint;
	private ImageView imageFingerprintDelete;
	/**
	 * Empty string means no fingerprint is bound. Otherwise it holds either this device's id from
	 * getIMEIFingerprint or the Mac value stored for the user. Every save writes it as-is.
	 */
	private String macFingerprint="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_fingerprint);
		try {
			
			Global.setLayoutLang(this, R.id.layout_main);
			Global.setColorLayout(this, R.id.layout_main,true);
			
			TextView textView = (TextView) findViewById(R.id.textTitle);
			textView.setText(Global.getLang(R.string.add_user_fingerprint));

			ImageView imageMenu = (ImageView) findViewById(R.id.imageMenu);
			imageMenu.setOnClickListener(new close_click());

			this.textFingerprint = (TextView) findViewById(R.id.textFingerprint);
			this.imageFingerprint = (ImageView) findViewById(R.id.imageFingerprint);

			this.imageFingerprintDelete = (ImageView) findViewById(R.id.imageFingerprintDelete);
			this.imageFingerprintDelete.setOnClickListener(new fingerprint_delete_click());

			super.startSetting();
			
			this.textFingerprint.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
			startFingerprint();
			
			Button button = (Button) findViewById(R.id.buttontSave);
			button.setOnClickListener(new save_clicker());
			
		} catch (Exception e) {
			Global.addError("477", e);
		}
	}
	
	/**
	 * Runs off the UI thread: it waits 1000 ms, then reads the user's stored Mac. A non-empty
	 * value replaces whatever macFingerprint holds at that moment and the views are redrawn.
	 */
	private void reloadMac() {
		Thread thread = new Thread() {
			public void run() {
				try {
					Global.sleepThread(1000);
					String mac = Global.con().getValueStr("Users", "Mac", "GUID = '" + Global.userGUID + "'", "");
					// Nothing is stored, so the current state (for example a scan that has already
					// finished) is left untouched.
					if(mac.equals("")){
						return;
					}
					macFingerprint = mac;
					// The views may only be changed on the UI thread, so the repaint is posted
					// there.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							reloadFingerprint();
						}
					});
					
				} catch (Exception e) {
					Global.addError("346", e);
				}
			}
		};
		thread.start();
	}
	
	public void startFingerprint() {
		try {
			// The fingerprint hardware API exists only from API level 23, so older devices get a
			// message and no scan starts.
			if (android.os.Build.VERSION.SDK_INT < 23) {
				this.textFingerprint.setText(Global.getLang(R.string.mes_not_support_versions_android));
				return;
			}else if(ArbDbSecurity.isDemo()){
				this.textFingerprint.setText(Global.getLang(R.string.meg_service_not_supported_demo));
				return;
			}else{

				this.textFingerprint.setText(Global.getLang(R.string.mes_please_press_fingerprint_button));
				this.imageFingerprint.setImageResource(R.drawable.arb_db_fingerprint_wait);
				ArbFingerprint arbFingerprint = new ArbFingerprint();
				arbFingerprint.setOnSettMes(new ArbFingerprint.OnSetMes() {
					@Override
					public void onSetMes(String mes) {
						try {
							textFingerprint.setText(mes);
						} catch (Exception e) {
							Global.addError("204", e);
						}
					}
				});
				// On success the field takes the device id from getIMEIFingerprint, not the
				// callback message. On failure the field is cleared, but the delete icon's
				// visibility is left as it was.
				arbFingerprint.setOnSettFingerprint(new ArbFingerprint.OnSetFingerprint() {
					@Override
					public void onSetFingerprint(boolean retr, String mes) {
						try {
							if (retr) {
								imageFingerprint.setImageResource(R.drawable.arb_db_fingerprint_true);
								textFingerprint.setText(mes);
								macFingerprint = ArbDbSecurity.getIMEIFingerprint(ChangeFingerprint.this);
								imageFingerprintDelete.setVisibility(View.VISIBLE);
							} else {
								imageFingerprint.setImageResource(R.drawable.arb_db_fingerprint_false);
								textFingerprint.setText(mes);
								macFingerprint = "";
							}
						} catch (Exception e) {
							Global.addError("204", e);
						}
					}
				});

				arbFingerprint.excute(ChangeFingerprint.this);
				// Started after the scan is launched, so a stored binding can still replace the
				// field and the view while the user has not yet touched the sensor.
				reloadMac();
			}
		} catch (Exception e) {
			Global.addError("204", e);
		}
	}

	/**
	 * Chooses one of three states. An empty value shows the neutral icon and hides delete. A value
	 * equal to this device's id shows success. Any other value (a binding from another device)
	 * shows the false icon but keeps delete visible so it can be cleared.
	 */
	public void reloadFingerprint() {
		try {
			if (this.macFingerprint.equals("")) {
				this.imageFingerprint.setImageResource(R.drawable.arb_db_fingerprint);
				this.imageFingerprintDelete.setVisibility(View.GONE);
				this.textFingerprint.setText(Global.getLang(R.string.mes_please_press_fingerprint_button));
			} else if (this.macFingerprint.equals(ArbDbSecurity.getIMEIFingerprint(ChangeFingerprint.this))) {
				this.imageFingerprint.setImageResource(R.drawable.arb_db_fingerprint_true);
				this.imageFingerprintDelete.setVisibility(View.VISIBLE);
				this.textFingerprint.setText(Global.getLang(R.string.success));
			} else {
				this.imageFingerprint.setImageResource(R.drawable.arb_db_fingerprint_false);
				this.imageFingerprintDelete.setVisibility(View.VISIBLE);
				this.textFingerprint.setText(Global.getLang(R.string.mes_please_press_fingerprint_button));
			}
		} catch (Exception e) {
			Global.addError("204", e);
		}
	}
	
	public class fingerprint_delete_click implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			// Clears only the in-memory value. The stored Mac changes only when save is pressed.
			macFingerprint = "";
			reloadFingerprint();
		}
	}
	
	private class save_clicker implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			try {
				
				// The duplicate check runs only for a non-empty value, so several users may save
				// an empty Mac. It stops the save when the count of other users' rows holding the
				// same Mac equals 1.
				if(!macFingerprint.equals("")){
					String condition =" GUID <> '"+Global.userGUID+"' and Mac = '"+macFingerprint+"' ";
					if(Global.con().getCount("Users", condition)==1){
						Global.showMes(R.string.meg_place_device_fingerprint_user);
						Global.showMes(R.string.meg_place_device_fingerprint_user);
						Global.showMes(R.string.meg_place_device_fingerprint_user);
						return;
					}
				}
				
				// An empty macFingerprint writes an empty Mac, which removes the binding. The
				// success message appears only when execute returns true.
				String sql =" update Users set  Mac = '"+macFingerprint+"' "
							+" where GUID = '"+Global.userGUID+"' ";
				if(Global.con().execute(sql)){
					Global.showMes(R.string.meg_save_successfully);
				}
				
			} catch (Exception e) {
				Global.addError("643", e);
			}
		}
	}

}
