/*
 * Builds the send-parcel form. onCreate binds the views and creates one shared Intent, then
 * initData attaches the listeners, with this activity handling most clicks in onClick. The item
 * type, weight and insured value pickers are dialog fragments whose callbacks write straight into
 * views or fields, while the size radio group stores a code in mThingsSize. The scanner, camera,
 * gallery and sender-info screens are started for a result, and onActivityResult routes each reply
 * by request code. The replies fill the order number, the photo grid or the sender block, which
 * switches between normalLayout (no info shown) and personLayout (info shown).
 */
package com.lorvivia.zjh.property.activity.express;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvivia.zjh.property.BaseActivity;
import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.activity.user.CaptureActivity;
import com.lorvivia.zjh.property.activity.user.MultiSelectImageActivity;
import com.lorvivia.zjh.property.beans.ExpressCompanyBean;
import com.lorvivia.zjh.property.fragments.GridDialogFragment;
import com.lorvivia.zjh.property.fragments.InputDialogFragment;
import com.lorvivia.zjh.property.fragments.SelectExpressFragment;
import com.lorvivia.zjh.property.utils.ToastUtils;
import com.lorvivia.zjh.property.views.PhotoSelectView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SendNoramlActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout personMessage;// 个人信息
	public static final int REQUESTCODE = 1;
	private LinearLayout normalLayout;// 意向隐藏布局
	private LinearLayout personLayout;// 个人信息布局
	private ImageView scanButton;
	private EditText indentNumber;// 订单号
	private PhotoSelectView saveRoot;
	private Button enterButton;
	/**
	 * One Intent is reused for every startActivityForResult call and setClass changes only its
	 * target. onCreate creates it before initData attaches the listeners that use it.
	 */
	private Intent intent;
	private TextView goodsName;
	private RadioGroup radioGroup;
	private TextView mThingsWeight;// 物品重量

	private TextView mThingWeight;
	private String goodsSize;
	private TextView mValueInsured;
	private TextView estimation_rmb;// 预估价格
	private TextView guji_rmb;// 保价的价钱
	private TextView total_rmb;// 预估费用总计
	private TextView mCompany;
	private TextView sureValure;
	/**
	 * nameString, phoneNumber and personAddress hold the last sender info returned.
	 * onActivityResult treats a non-null nameString as proof that info was entered before.
	 */
	private String nameString;
	private String phoneNumber;
	private String personAddress;
	private TextView mName, mAddress, mPhoneNumber;
	/**
	 * Request code for SendPersonDetailsActivity, which declares the same value and passes it to
	 * setResult as its result code.
	 */
	public final int BACK_PERSON_INFO = 30049;
	private LinearLayout companyLayout;
	private ArrayList<ExpressCompanyBean> mCompanylist = new ArrayList<ExpressCompanyBean>();
	private Map<String, Object> mParams;// 参数
	/**
	 * Set only by selectExpressCompany from the chosen bean's company_id; null until a company is
	 * picked.
	 */
	private Long mCompanyID;// 快递公司id
	private Long mSendtype;// 发件方式
	private Long mIsValued;// 是否保价
	private Long mPaymentType;// 支付方式
	/**
	 * Size code from the radio group: 1 small, 2 middle, 3 big; null until a size is checked.
	 */
	private Long mThingsSize;// 物品尺寸
	/**
	 * Insured amount parsed in inputMoneyDetail; null until some input parses as a number.
	 */
	private Double mValue;// 保价金额

	@Override
	protected int getContentRes() {

		return R.layout.activity_send_normal;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		intent = new Intent();
		initData();
	}

	@Override
	protected void initTitle() {
		super.initTitle();
		mTitleBuilder.buildLeftBackTitle(R.string.Will_send_goods);

	}

	private void initView() {
		personMessage = (RelativeLayout) findViewById(R.id.send_noraml_head);
		normalLayout = (LinearLayout) findViewById(R.id.linear_wont_accept);
		personLayout = (LinearLayout) findViewById(R.id.linear_result_accept);
		scanButton = (ImageView) findViewById(R.id.imb_scan);
		saveRoot = (PhotoSelectView) findViewById(R.id.img_save_root);
		goodsName = (TextView) findViewById(R.id.edt_goods_name);
		mThingsWeight = (TextView) findViewById(R.id.tv_express_things);
		indentNumber = (EditText) findViewById(R.id.edt_indent_number);
		mThingWeight = (TextView) findViewById(R.id.tv_express_things_weight);
		enterButton = (Button) findViewById(R.id.btn_send_normal_sure_entering);
		mValueInsured = (TextView) findViewById(R.id.tv_express_value_insured);
		radioGroup = (RadioGroup) findViewById(R.id.rdg_chose_size);
		estimation_rmb = (TextView) findViewById(R.id.tv_estimation_rmb);
		guji_rmb = (TextView) findViewById(R.id.tv_guji_rmb);
		total_rmb = (TextView) findViewById(R.id.tv_total_rmb);
		mName = (TextView) findViewById(R.id.tv_personnameString);
		mAddress = (TextView) findViewById(R.id.personaddress);
		mPhoneNumber = (TextView) findViewById(R.id.tv_phonenumber);
		mCompany = (TextView) findViewById(R.id.textview_express_company);
		sureValure = (TextView) findViewById(R.id.tv_express_value_insured_detail);

	}

	private void initData() {
		personMessage.setOnClickListener(this);
		scanButton.setOnClickListener(this);
		enterButton.setOnClickListener(this);
		mThingWeight.setOnClickListener(this);// 物品重量
		goodsName.setOnClickListener(this);
		mValueInsured.setOnClickListener(this);

		// The company view has its own listener, so onClick below has no case for it; tapping it
		// only shows a toast.
		mCompany.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ToastUtils.show(getApplicationContext(), "快递公司");

			}
		});
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// Example: checking the middle button stores 2 and toasts "2". An unknown id
				// leaves mThingsSize as it was, so before any size is set the toast reads "null",
				// because string concatenation renders a null Long that way.
				switch (checkedId) {
				case R.id.rbt_big_button:
					mThingsSize = 3L;
					break;
				case R.id.rbt_middle_button:
					mThingsSize = 2L;
					break;
				case R.id.rbt_small_button:
					mThingsSize = 1L;

					break;

				default:
					break;
				}
				ToastUtils.show(getApplicationContext(),
						mThingsSize + "");

			}
		});
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id for the views that initData registered with this as listener; any
		// other id reaches default and does nothing.
		switch (v.getId()) {
		case R.id.imb_scan:// 扫描
			selectScan();

			break;
		case R.id.edt_goods_name:
			selectThingsDetail();// 物品选择
			break;

		case R.id.tv_express_things_weight:// 重量选择

			selectWeightDetail();
			break;
		case R.id.tv_express_value_insured:// 保价金额
			inputMoneyDetail();
			break;
		// Confirm shows a toast and finishes without setting a result for the caller.
		case R.id.btn_send_normal_sure_entering:
			ToastUtils.show(getApplicationContext(), "数据录入成功");
			finish();
			break;
		case R.id.send_noraml_head:// 填写个人信息

			writePersonInfo();
			break;

		default:
			break;
		}

	}

	private void writePersonInfo() {
		// The form is reset to the empty-info state before launching. It switches back when the
		// child returns data, or when it returns none and info was entered before.
		normalLayout.setVisibility(View.VISIBLE);
		personLayout.setVisibility(View.GONE);
		intent.setClass(this, SendPersonDetailsActivity.class);
		startActivityForResult(intent, BACK_PERSON_INFO);

	}

	/**
	 * 扫描
	 * 
	 */
	private void selectScan() {
		// The scan reply comes back under REQUESTCODE, and onActivityResult writes it into
		// indentNumber.
		intent.setClass(getApplicationContext(), CaptureActivity.class);
		startActivityForResult(intent, REQUESTCODE);

	}

	/**
	 * 快递公司
	 * 
	 */
	public void selectExpressCompany(ArrayList<ExpressCompanyBean> companylist) {
		// The dialog gets the caller's list. The click handler reads the bean back from
		// expressDialog.getExpressCompanyList() by position, so position must index that list.
		final SelectExpressFragment expressDialog = new SelectExpressFragment(
				companylist);
		expressDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ExpressCompanyBean bean = expressDialog
						.getExpressCompanyList().get(position);

				// A null bean leaves the shown name and mCompanyID unchanged, but the dialog is
				// still dismissed.
				if (bean != null) {
					mCompany.setText(bean.getExpress_name());
					mCompanyID = bean.getCompany_id();
				}
				expressDialog.dismiss();

			}
		});

		expressDialog.show(getSupportFragmentManager(), "");
	}

	/**
	 * 物品选择
	 * 
	 */

	private void selectThingsDetail() {
		// Five fixed item types with ids 1 to 5; only the chosen name is written to goodsName and
		// the id is not kept.
		List<GridDialogFragment.GridEntity> thingsList = new ArrayList<GridDialogFragment.GridEntity>();
		thingsList.add(new GridDialogFragment.GridEntity("文件", 1));
		thingsList.add(new GridDialogFragment.GridEntity("数码产品", 2));
		thingsList.add(new GridDialogFragment.GridEntity("生活用品", 3));
		thingsList.add(new GridDialogFragment.GridEntity("服饰", 4));
		thingsList.add(new GridDialogFragment.GridEntity("食品", 5));

		GridDialogFragment gridDialog = new GridDialogFragment(null,
				thingsList, GridDialogFragment.IntputType.THINGS);
		gridDialog.setOnItemSelectListener(new GridDialogFragment.onItemSelectListener() {

			@Override
			public void onSelected(GridDialogFragment.GridEntity item) {

				goodsName.setText(item.getItemName());

			}
		});
		gridDialog.show(getSupportFragmentManager(), "");

	}

	/**
	 * 重量选择
	 * 
	 */
	private void selectWeightDetail() {
		List<GridDialogFragment.GridEntity> weightList = new ArrayList<GridDialogFragment.GridEntity>();
		// The ids 1 to 5 are list positions, not weights: picking "2.5kg" gives id 4, but only the
		// label is used.
		weightList.add(new GridDialogFragment.GridEntity("1kg", 1));
		weightList.add(new GridDialogFragment.GridEntity("1.5kg", 2));
		weightList.add(new GridDialogFragment.GridEntity("2kg", 3));
		weightList.add(new GridDialogFragment.GridEntity("2.5kg", 4));
		weightList.add(new GridDialogFragment.GridEntity("3kg", 5));

		GridDialogFragment gridDialog = new GridDialogFragment("物品重量",
				weightList, GridDialogFragment.IntputType.WEIGHT);
		gridDialog.setOnItemSelectListener(new GridDialogFragment.onItemSelectListener() {

			@Override
			public void onSelected(GridDialogFragment.GridEntity item) {

				// The chosen label, such as "2kg", is written to mThingsWeight, the
				// tv_express_things view.
				mThingsWeight.setText(item.getItemName());

			}
		});
		gridDialog.show(getSupportFragmentManager(), "");
	}

	/**
	 * 金额选择
	 * 
	 */

	private void inputMoneyDetail() {
		// The dialog hands back the typed text as a String, and the callback below does the
		// parsing.
		InputDialogFragment dialog = new InputDialogFragment();
		dialog.setOnConfirmClickListener(new InputDialogFragment.onConfirmClickListener() {

			@Override
			public void onConfirm(String number) {
				// The label is set before parsing. Non-numeric input is still displayed with
				// "元", while mValue keeps its previous value; "12.5" is kept as 12.5.
				sureValure.setText(number + "元");
				try {
					mValue = Double.valueOf(number);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

			}
		});
		dialog.show(getSupportFragmentManager(), "");

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUESTCODE:// 扫描结果
			// The scanner's text is read from the "result" extra; if that key is absent, getString
			// yields null and the field is cleared.
			if (resultCode == RESULT_OK && data != null) {
				Bundle bundle = data.getExtras();
				indentNumber.setText(bundle.getString("result"));
			}
			break;
		case PhotoSelectView.TAKE_PICTURE:// 拍照
			// The added path comes from saveRoot.getCapturePath(), not from data, so data is not
			// checked here.
			if (resultCode == RESULT_OK) {
				saveRoot.addFile(saveRoot.getCapturePath());
			}
			break;
		case PhotoSelectView.SELECT_GALLERY:// 相册图片
			if (resultCode == RESULT_OK && data != null) {
				// The gallery returns a serializable list of paths. Each path is appended to the
				// photo grid in order, and a missing list adds nothing.
				ArrayList<String> imagePaths = (ArrayList<String>) data
						.getSerializableExtra(MultiSelectImageActivity.EXTRA_RESULT_GALLERY);
				if (imagePaths != null) {
					for (String path : imagePaths) {
						saveRoot.addFile(path);
					}
				}
			}
			break;
		case BACK_PERSON_INFO:
			// resultCode is not checked here, so any non-null data counts as saved info. Back and
			// cancel in the child finish without a result, which shows the info entered before,
			// if any, else leaves the empty-info layout showing.
			if (data != null) {// 回传个人信息
				normalLayout.setVisibility(View.GONE);
				personLayout.setVisibility(View.VISIBLE);
				nameString = data.getStringExtra("nameString");
				phoneNumber = data.getStringExtra("phoneNumber");
				personAddress = data.getStringExtra("personAddress");
				mName.setText(nameString);
				mAddress.setText(personAddress);
				mPhoneNumber.setText(phoneNumber);

			} else if (nameString != null) {
				normalLayout.setVisibility(View.GONE);
				personLayout.setVisibility(View.VISIBLE);
			}

			break;
		default:
			// Request codes not handled here are passed to the superclass.
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}

	}

	/**
	 * 收集下单信息
	 * 
	 */
	private void collectInfoAndUpload() {
		if (indentNumber.getText().toString().trim() != null
				&& goodsName.getText().toString().trim() != null) {
			// Puts the trimmed order number under "indentNumber" and the photo count under
			// "imageNums". The count is 0 when the path list is null or empty; for example, three
			// photos give 3.
			mParams.put("indentNumber", indentNumber.getText().toString()
					.trim());// 订单号
			List<String> paths = saveRoot.getImagePathList();

			if (paths != null && paths.size() > 0) {
				mParams.put("imageNums", paths.size());// 图片张数

			} else {
				mParams.put("imageNums", 0);// 图片张数
			}

		}

	}

}
