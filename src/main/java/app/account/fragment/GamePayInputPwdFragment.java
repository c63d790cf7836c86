/*
 * Confirms a purchase paid from the user's point balance and reports the outcome to PayManager.
 * onActivityCreated fills the two info lines from PayManager's params and the static
 * NetAccountManager.rechargeOrderId, and the buy button then opens a confirmation dialog whose OK
 * runs startPayment. startPayment reuses an order id stored in AccountStore or first requests a
 * new one through orderCallback, and both routes end in resumePurchase with payCallback. onDestroy
 * clears the stored id, so it lasts across retries only while this fragment exists.
 */
package app.account.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import app.eg.config.AccountStore;
import app.eg.config.NetAccountManager;
import app.eg.config.PayManager;
import app.eg.config.SdkManager;
import app.eg.util.DialogUtil;
import app.eg.util.ErrorUtil;
import app.eg.util.ResUtil;
import app.eg.util.SdkUtil;

import impl.SdkImpl;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Map;

public class GamePayInputPwdFragment extends BaseAccountFragment {

	private static String TAG = "GameNewPayInputPwdFragment";
	private TextView orderIdNumberText;
	private Button ensureBuyButton;
	private TextView remainderText;
	private View inputView;
	private ImageButton closeButton;
	/**
	 * Counts code-2007 replies in payCallback for this fragment instance; nothing in this class
	 * resets it, so the count spans every attempt made here.
	 */
	private int failCount = 0;
	
	
	/**
	 * The loading dialog shown here is dismissed by orderCallback on failure or by payCallback. A
	 * null or empty stored id makes it request a new order, with "110" as the argument.
	 */
	private void startPayment() {
		DialogUtil.showLoading(activity);
		String orderId = AccountStore.getOrderId(activity);
		SdkUtil.log(TAG, "orderId " + orderId);
		if (TextUtils.isEmpty(orderId))
			NetAccountManager.getInstance().getPurchaseOrderId("110", orderCallback);
		else
			NetAccountManager.getInstance().resumePurchase(orderId, payCallback);
	}

	private void showConfirmDialog() {
		try {
			String message = ResUtil.getString(activity, "ks_string_resume_sgpoint_tips");

			String price = PayManager.getInstance().params.get("server_price");
			// Worked example: a server_price of "1.50" gives 150.0, which the "######" pattern
			// prints as "150". A missing price makes BigDecimal throw and an unparsable one fails
			// too; both are caught below, so no dialog appears.
			BigDecimal b = new BigDecimal(price);
			DecimalFormat df = new DecimalFormat("######");
			message = String.format(message, df.format(b.doubleValue() * 100));

			DialogUtil.showConfirmMessage(activity, message, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startPayment();
				}
			});
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void fillPayInfo() {
		//设置支付优格点余额信息
		String pay_txt_point_replace_str = ResUtil.getString(activity, "eg_new_pay_tv_eg_dian");
		NetAccountManager.getInstance();
		// The "+++" marker in the resource string is replaced by the static rechargeOrderId.
		String payinfo = pay_txt_point_replace_str.replace("+++", NetAccountManager.rechargeOrderId);
		remainderText.setText(payinfo);

		//设置支付信息
		Map<String, String> params = PayManager.getInstance().params;
		// A missing or empty price returns early and leaves the order line unset; the remainder
		// line above is already filled by then.
		if ( !params.containsKey("server_price") || params.get("server_price").isEmpty() ) {
			// The price is used when the reply comes: checkRechargeAndPay opens this page or Recharge with it.
			SdkImpl.getInstance().fetchProduct("only");
			return;
		}
		String price = params.get("server_price");

		String pay_txt_gamepoint_str = ResUtil.getString(activity, "eg_new_pay_choose_orderId_number");
		BigDecimal b = new BigDecimal(price);
		DecimalFormat df = new DecimalFormat("######");
		// "+++" takes the raw price and "---" the price times 100 with no decimals, so "1.50"
		// shows as 1.50 and 150.
		String sOrderIdNumber = pay_txt_gamepoint_str.replace("+++", price).replace("---", df.format(b.doubleValue() * 100));
		orderIdNumberText.setText(sOrderIdNumber);
		SdkUtil.log(TAG, "sOrderIdNumber = " + sOrderIdNumber);
	}

	
	private void initListeners(){
		ensureBuyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showConfirmDialog();
			}
		});
		closeButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SdkManager.getInstance().showGooglePayOrFinish(getActivity());
                    }
                });
	}
	
	private NetAccountManager.ResultCallback orderCallback = new NetAccountManager.ResultCallback() {
		@Override
		public void onResult(int code, NetAccountManager.ApiResult result) {
			if (code == 0) {
				// On success the new order id comes in result.message; it is stored before
				// resuming so that a retry through startPayment reuses it.
				String orderId = result.message;
				AccountStore.setOrderId(activity, orderId);
				NetAccountManager.getInstance().resumePurchase(orderId, payCallback);

			} else {
				DialogUtil.dismissLoading(activity);
				DialogUtil.showMessage(activity, ErrorUtil.getErrorMessage(activity, code));
			}
		}
    };
    
	private NetAccountManager.ResultCallback payCallback = new NetAccountManager.ResultCallback() {
		@Override
		public void onResult(int code, NetAccountManager.ApiResult result) {
			DialogUtil.dismissLoading(activity);
			if (code == 0) {
				// Reports code 0 to PayManager before closing the activity.
				PayManager.getInstance().notifyPayResult(code);
				activity.finish();

			} else {
				// Only code 2007 is counted: the first two replies only show the message, and the
				// third (failCount 3) reports result 2 to PayManager and finishes the activity.
				// The error text is still shown in every failing case, that third one included.
				if (code == 2007) {
					failCount++;
					if (failCount > 2) {
						PayManager.getInstance().notifyPayResult(2);
						activity.finish();
					}
				}
				DialogUtil.showMessage(activity, ErrorUtil.getErrorMessage(activity, code));
			}
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		fillPayInfo();
		initListeners();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		inputView = View.inflate(activity, ResUtil.getLayoutId(activity, "eg_new_pay_egpay_input_fragment_layout"), null);
		orderIdNumberText = (TextView) findViewByName(inputView, "eg_new_pay_input_orderid_number_tv");
		ensureBuyButton = (Button) findViewByName(inputView, "eg_new_pay_input_ensure_buy_btn");
		remainderText = (TextView) findViewByName(inputView, "eg_new_pay_egpoint_remainder_tv");
		closeButton = (ImageButton) findViewByName(inputView, "eg_new_egpay_close_img"); 
		
		return inputView;
	}
	
	@Override
    public void onDestroy () {
        super.onDestroy();
        // Clears the stored order id, so a later payment screen requests a new order.
        AccountStore.setOrderId(activity, "");
    }
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
}
