/*
 * Lets the user pick a number of servings with a text field and plus and minus buttons, and
 * reports each change, together with the starting count, to one OnQuantityChangedListener. setData
 * sets the field and the starting count. Typing, plus and minus all parse the field text to an
 * int. Plus stops at 9999999 and minus stops at 0, and the buttons' images and enabled state
 * switch at those limits. hidePlusAndMinus makes the view read-only.
 */
package com.belleto.qihong.compoment;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belleto.qihong.R;

/**
 * 份数选择项
 *
 */
public class RecipeDetailQuantityView extends LinearLayout{

	private EditText etNum;
	private TextView tvNum;
	private ImageView ivPlus;
	private ImageView ivMinus;
	
	private OnQuantityChangedListener listener;
	/**
	 * Set only by setData; it is 0 before that and is sent unchanged with every callback.
	 */
	private int startQuantity; //记录初始数量
	
	public RecipeDetailQuantityView(Context context) {
		super(context);
		initView();
	}

	public RecipeDetailQuantityView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView(){
		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mInflater.inflate(R.layout.view_recipe_detail_quantity, RecipeDetailQuantityView.this);
		
		etNum = (EditText) view.findViewById(R.id.etNum);
		tvNum = (TextView) view.findViewById(R.id.tvNum);
		ivPlus = (ImageView) view.findViewById(R.id.ivPlus);
		ivMinus = (ImageView) view.findViewById(R.id.ivMinus);
		setListener();
	}
	
	/**
	 * quantity must be an integer string or Integer.parseInt throws; setting the text also fires
	 * the watcher, which reports only if a listener is already set.
	 */
	public void setData(String quantity, String unit){
		etNum.setText(quantity);
		tvNum.setText(unit);
		startQuantity = Integer.parseInt(quantity);
	}
	
	private void setListener(){
		etNum.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Empty text counts as 0 and shows the hint 0; text that fails to parse also
				// counts as 0, so the listener always gets a number.
				String numStr = s.toString().trim();
				int nowNum = 0;
				if(numStr.length() == 0){
					nowNum = 0;
					etNum.setHint("0");
				}else{
					try {
						nowNum = Integer.parseInt(numStr);
					} catch (Exception e) {
						nowNum = 0;
						e.printStackTrace();
					}
				}
				if(listener != null)
					listener.onIputNum(nowNum, startQuantity);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {				
			}
			
			@Override
			public void afterTextChanged(Editable s) {				
			}
		});
		
		ivPlus.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String numStr = etNum.getText().toString().trim();
				int nowNum = 0;
				// Empty text and 0 both start the count from 0.
				if(!TextUtils.isEmpty(numStr) && !numStr.equals("0")){
					nowNum = Integer.parseInt(numStr);
				}
				
				// At the cap the count is not raised, but the listener is still called with it.
				if(nowNum >= 9999999){
					setMinusEnabled(true);
					setPlusEnabled(false);
				}else{
					nowNum++;
					// setText fires the text watcher first, so the listener gets onIputNum and
					// then onClickPlus with the same count: 3 becomes 4 and both calls report 4.
					etNum.setText(nowNum + "");
					setMinusEnabled(true);
					if(nowNum == 9999999)
						setPlusEnabled(false);	
					
				}	
				
				if(listener != null)
					listener.onClickPlus(nowNum, startQuantity);
			}
		});
		
		ivMinus.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String numStr = etNum.getText().toString().trim();
				int nowNum = 0;
				if(!TextUtils.isEmpty(numStr) && !numStr.equals("0")){
					nowNum = Integer.parseInt(numStr);
				}
				
				// At 0 nothing is lowered; plus is enabled again and the listener still receives
				// 0.
				if(nowNum <= 0){
					setMinusEnabled(false);
					setPlusEnabled(true);
				}else{
					nowNum--;
					// As with plus, the watcher reports the new count through onIputNum before
					// onClickMinus runs.
					etNum.setText(nowNum + "");
					setPlusEnabled(true);	
					if(nowNum == 0)
						setMinusEnabled(false);					
				}
				
				if(listener != null)
					listener.onClickMinus(nowNum, startQuantity);
			}
		});
	}
	
	/**
	 * A disabled plus button shows add1 and an enabled one shows add2; minus uses minus1 and
	 * minus2 in the same way.
	 */
	private void setPlusEnabled(boolean isEnabled){
		if(isEnabled){
			ivPlus.setImageResource(R.drawable.add2);
			ivPlus.setEnabled(true);
		}else{
			ivPlus.setImageResource(R.drawable.add1);
			ivPlus.setEnabled(false);
		}
	}
	
	private void setMinusEnabled(boolean isEnabled){
		if(isEnabled){
			ivMinus.setImageResource(R.drawable.minus2);
			ivMinus.setEnabled(true);
		}else{
			ivMinus.setImageResource(R.drawable.minus1);
			ivMinus.setEnabled(false);
		}
	}
	
	public void setOnQuantityChangedListener(OnQuantityChangedListener listener){
		this.listener = listener;
	}
	
	public interface OnQuantityChangedListener{
		void onIputNum(int nowNum, int startQuantity);
		void onClickPlus(int nowNum, int startQuantity);
		void onClickMinus(int nowNum, int startQuantity);
	}
	
	/**
	 * Hides both buttons and disables the field, so user input no longer triggers callbacks,
	 * though setData still fires the watcher.
	 */
	public void hidePlusAndMinus(){
		ivPlus.setVisibility(View.GONE);
		ivMinus.setVisibility(View.GONE);
		etNum.setEnabled(false);
	}
}
