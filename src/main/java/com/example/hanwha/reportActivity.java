/*
 * Offers four accident report buttons that each send a signal code through
 * HttpPostData.send_signal. Every button first checks Util.isInside: outside, it shows a notice
 * that reporting does not work there. Inside, if Util.BtnCheck is already true it shows a "report
 * in progress" toast; otherwise it opens a yes/no confirmation dialog. Confirming sets
 * Util.BtnCheck and sends the code: 4 fire, 5 explosion, 6 leak, 7 other.
 */
package com.example.hanwha;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.hanwha.Data.HttpPostData;

public class reportActivity extends AppCompatActivity {
	
	private HttpPostData mHttpPostData;
	/**
	 * Holds the most recently created instance, set in onCreate.
	 */
	public static reportActivity reportactivity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		reportactivity = this;
		if (mHttpPostData == null)
			mHttpPostData = new HttpPostData(getApplicationContext());
		
		ImageButton backBtn=findViewById(R.id.backBtn);
		backBtn.setOnClickListener(v -> {
			startActivity(new Intent(getApplicationContext(),MainActivity.class));
			finish();
		});
		
		ImageButton homeBtn=findViewById(R.id.homeBtn);
		homeBtn.setOnClickListener(v -> {
			startActivity(new Intent(getApplicationContext(),MainActivity.class));
			finish();
		});
		
		Button fire_report=findViewById(R.id.fireBtn);
		fire_report.setOnClickListener(v -> {
			if(Util.isInside) {
				if(!Util.BtnCheck) {
					SignDialog("화재신고를 하시겠습니까?", "4");
				}else {
					Toast.makeText(getApplicationContext(),"신고가 진행중입니다",Toast.LENGTH_SHORT).show();
				}
			}else{
				NotSignDialog();
			}
		});
		Button explosion_report=findViewById(R.id.exploBtn);
		explosion_report.setOnClickListener(v -> {
			
			if(Util.isInside){
				if(!Util.BtnCheck){
					SignDialog("폭발신고를 하시겠습니까?", "5");
				}else{
					
					Toast.makeText(getApplicationContext(),"신고가 진행중입니다",Toast.LENGTH_SHORT).show();
				}
			}
			else{
				NotSignDialog();
			}
			
		});
		Button leak_report=findViewById(R.id.leakBtn);
		leak_report.setOnClickListener(v -> {
			
			if(Util.isInside){
				if(!Util.BtnCheck){
					SignDialog("누출신고를 하시겠습니까?", "6");
				}else{
					
					Toast.makeText(getApplicationContext(),"신고가 진행중입니다",Toast.LENGTH_SHORT).show();
				}
			}
			else{
				NotSignDialog();
			}
			
		});
		
		// The other report is a clickable layout rather than a Button, but follows the same
		// checks.
		LinearLayout other_report=findViewById(R.id.button_layout);
		other_report.setOnClickListener(v -> {
			if(Util.isInside){
				if(!Util.BtnCheck){
					SignDialog("기타(낙상/협착) 신고를 하시겠습니까?", "7");
				}else{
					
					Toast.makeText(getApplicationContext(),"신고가 진행중입니다",Toast.LENGTH_SHORT).show();
				}
			}
			else{
				NotSignDialog();
			}
		});
	}
	
	/**
	 * The dialog cannot be cancelled with back or an outside tap, so only yes or no closes it; its
	 * size comes from Util.widthdialog and Util.heightdialog.
	 */
	private void SignDialog(final String Dmsg, final String code){
		
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.signal_dialog);
		dialog.setCancelable(false);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width =Util.widthdialog;
		params.height =Util.heightdialog;
		dialog.getWindow().setAttributes(params);
		TextView btntext = dialog.findViewById(R.id.signtv1);
		btntext.setText(Dmsg);
		dialog.show();
		
		Button yesBtn = dialog.findViewById(R.id.yesBtn);
		Button noBtn = dialog.findViewById(R.id.noBtn);
		
		yesBtn.setOnClickListener(v -> {
			// Set before sending so further taps show the toast instead of a second dialog;
			// nothing in this class clears it.
			Util.BtnCheck=true;
			mHttpPostData.send_signal(this,code);
			dialog.dismiss();
		});
		
		noBtn.setOnClickListener(v -> {
			dialog.dismiss();
		});
	}
	
	private void NotSignDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("알림");
		builder.setCancelable(false);
		builder.setMessage("예시산업 사업장 외부에선 동작하지 않습니다.");
		// The empty handler is enough, as an AlertDialog button closes the dialog by itself.
		builder.setPositiveButton("확인", (dialog, which) -> {
		
		});
		builder.show();
	}
	
	/**
	 * Back returns to MainActivity and finishes this screen, like both header buttons.
	 */
	@Override
	public void onBackPressed() {
		startActivity(new Intent(getApplicationContext(),MainActivity.class));
		finish();
	}
}
