/*
 * Takes a withdrawal request: the balance arrives in the launching intent's "balance" extra and is
 * shown as the total, and the payee field starts with the saved coach name. The bank is chosen in
 * a dialog at the bottom of the screen, offering three bank names or a cancel that clears the
 * choice. Confirm checks the fields in a fixed order and sends withdrawRequest only when every
 * check passes; a success response shows a toast.
 */
package com.android.pelveno;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.network.APIKey;
import com.android.network.NetworkRequest;
import com.android.util.SettingUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONException;
import org.json.JSONObject;

/**提现
 */
@ContentView(R.layout.withdrawcash)
public class WithdrawCashAty extends BaseActivity {

	@ViewInject(parentId = R.id.withdrawcash_topbar, value = R.id.topbar_title)
	private TextView mtv_title;
	@ViewInject(R.id.withdrawcash_sure)
	private Button mbtn_sure;//确认
	@ViewInject(R.id.withdrawcash_totlenum)
	private TextView mtv_totleNum;//总金额
	@ViewInject(R.id.withdraw_person)
	private EditText medt_person;//提款人
	@ViewInject(R.id.withdraw_cannum)
	private EditText medt_canNum;//提现金额
	@ViewInject(R.id.withdraw_banktv)
	private TextView mtv_bank;//选择银行
	@ViewInject(R.id.withdraw_card)
	private EditText medt_card;//银行卡号
	@ViewInject(R.id.withdraw_banklayout)
	private RelativeLayout mlayout_bank;//银行选择布局
	
	private AlertDialog dialog;
	private NetworkRequest request = new NetworkRequest(this);
	private String token;
	/**
	 * Kept as a string from the intent and parsed as a number each time confirm checks the amount.
	 */
	private String balance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		mtv_title.setText("提现");
		token = SettingUtils.getInstance(this).getValue("access_token", null);
		String coachName = SettingUtils.getInstance(this).getValue("setting_coachname", null);
		
		balance = getIntent().getStringExtra("balance");
		
		mtv_totleNum.setText(balance);
		medt_person.setText(coachName);
	}

	/**确定点击
	 * @param v
	 */
	@OnClick(R.id.withdrawcash_sure)
	private void sureClick(View v){
		String cname = medt_person.getText().toString();
		String cnum = medt_card.getText().toString();
		String money = medt_canNum.getText().toString();
		String bank = mtv_bank.getText().toString();
		// The checks run in order and only the first one that fails is shown. For example, money
		// "150" with balance "100.5" gives 150 > 100.5, so the toast says 余额不足. The payee name is
		// sent without a check.
		if(TextUtils.isEmpty(money)){
			showShortToast("请填写提现金额填");
		}else if((Double.parseDouble(money))>(Double.parseDouble(balance))){
			showShortToast("余额不足");
		}else if(TextUtils.isEmpty(bank)){
			showShortToast("请选择银行");
		}else if(TextUtils.isEmpty(cnum)){
			showShortToast("请填写银行卡号");
		}else{
			request.withdrawRequest(APIKey.WITHDRAWREQUEST, token, money, cname, bank, cnum);
		}
	}
	
	/**银行卡选择框
	 * @param v
	 */
	@OnClick(R.id.withdraw_banklayout)
	private void bankClick(View v){

		// A new dialog is built on every click. Its content and full-width layout are applied
		// after show().
		dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(true);
		// 设置对话框从底部弹出
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mydialogstyle);
		dialog.show();
		window.setContentView(R.layout.bankchioce);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Each bank row closes the dialog and writes its bank name into mtv_bank, which sureClick
		// reads.
		window.findViewById(R.id.bank_icbc).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dialog != null && dialog.isShowing()) {
							dialog.cancel();
						}
						mtv_bank.setText("工商银行");
					}
				});
		window.findViewById(R.id.bank_construction).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dialog != null && dialog.isShowing()) {
							dialog.cancel();
						}
						mtv_bank.setText("建设银行");
					}
				});
		window.findViewById(R.id.bank_merchants).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dialog != null && dialog.isShowing()) {
							dialog.cancel();
						}
						mtv_bank.setText("招商银行");
					}
				});
		window.findViewById(R.id.bank_cancle).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dialog != null && dialog.isShowing()) {
							dialog.cancel();
						}
						// Cancel clears the choice, so sureClick asks for a bank again.
						mtv_bank.setText(null);
					}
				});
	
	}
	
	/**返回
	 * @param v
	 */
	public void back(View v) {
		finish();
	}	
	
	/**
	 * Only delegates; this screen adds nothing of its own on failure.
	 */
	@Override
	public void apiOnFailure(int key, String strMsg) {
		super.apiOnFailure(key, strMsg);
	}

	@Override
	public void apiOnSuccess(int key, String strMsg) {
		super.apiOnSuccess(key, strMsg);
		switch (key) {
		case APIKey.WITHDRAWREQUEST://申请提现返回
			Log.e("messi", "申请提现返回="+strMsg);
			try {
				releaseScreen();
				JSONObject json = new JSONObject(strMsg);
				// On success only a toast is shown and the screen stays open; any other code gives
				// no message.
				if(json.getString("code").equals("0")){
					showShortToast("提现完成");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}
			break;
		}
	}
}
