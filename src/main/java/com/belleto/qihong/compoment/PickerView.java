/*
 * Two-wheel picker, filled by setTimeData with a list of hour values and a list of minute values,
 * that reports the current choice to a ChoiceItemListener. The wheel adapters read the two list
 * fields on demand, and the wheels' change listeners copy the selected entries into parentStr and
 * childrenStr as strings. Confirm and cancel both hand those strings to the listener, marked "1"
 * or "0", while tapping the background just hides the view without calling it. Both adapters
 * report zero items until setTimeData supplies the lists.
 */
package com.belleto.qihong.compoment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belleto.qihong.R;

import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class PickerView extends LinearLayout {
    private WheelView wvParent, wvChildren;
    private View vBg;
    private TextView tvOk, tvCancel;
    /**
     * Both adapters are anonymous subclasses created in findView and set onto their wheels again
     * by notifyPicker after new lists arrive.
     */
    private AbstractWheelTextAdapter parentAdapter, childrenAdapter;
    private List<Integer> listHour, listMinus;
    /**
     * Selected values as strings; they stay null until setTimeData or a wheel change sets them,
     * and are passed unchanged to the listener.
     */
    private String parentStr, childrenStr;
    private ChoiceItemListener choiceItemListener;

    public PickerView(Context context) {
        super(context);
        initView();
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_choice_area, this);
        findView(view);
        registerListener();
    }

    private void findView(View view) {
        vBg = view.findViewById(R.id.vBg);
        tvOk = (TextView) view.findViewById(R.id.tvOk);
        tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        wvParent = (WheelView) view.findViewById(R.id.wvParent);
        wvChildren = (WheelView) view.findViewById(R.id.wvChildren);

        parentAdapter = new AbstractWheelTextAdapter(getContext()) {
            @Override
            public int getItemsCount() {
                return listHour != null ? listHour.size() : 0;
            }

            @Override
            public CharSequence getItemText(int index) {
                return listHour != null ? listHour.get(index).toString() : null;
            }
        };
        // Each wheel uses its own row layout but the same text id, tvName, inside it.
        parentAdapter.setItemResource(R.layout.view_item);
        parentAdapter.setItemTextResource(R.id.tvName);
        wvParent.setViewAdapter(parentAdapter);

        childrenAdapter = new AbstractWheelTextAdapter(getContext()) {
            @Override
            public int getItemsCount() {
                return listMinus != null ? listMinus.size() : 0;
            }

            @Override
            public CharSequence getItemText(int index) {
                return listMinus != null ? listMinus.get(index).toString() : null;
            }
        };
        childrenAdapter.setItemResource(R.layout.view_item_minus);
        childrenAdapter.setItemTextResource(R.id.tvName);
        wvChildren.setViewAdapter(childrenAdapter);

        wvParent.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (listHour != null) {
                    // newValue is the index of the item the wheel now shows, used directly as a
                    // list index.
                    parentStr = listHour.get(newValue).toString();
                    // When the left wheel lands on "0", the right value is the one its wheel shows.
                    if (parentStr.equals("0") && listMinus != null) {
                        childrenStr = listMinus.get(wvChildren.getCurrentItem()).toString();
                    }
                }
            }
        });
        wvChildren.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (listMinus != null) {
                    childrenStr = listMinus.get(newValue).toString();
                }
            }
        });

        vBg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(View.GONE);
            }
        });
    }

    private void registerListener() {
        tvOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (choiceItemListener != null) {
                    // Neither button changes this view's visibility; the listener receives the
                    // picker itself and handles both outcomes.
                    choiceItemListener.onClickConfirm(PickerView.this, parentStr, childrenStr, "1");
                }
            }
        });
        tvCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (choiceItemListener != null) {
                    choiceItemListener.onClickConfirm(PickerView.this, parentStr, childrenStr, "0");
                }
            }
        });
    }

    /**
     * A null argument is ignored, so once set the listener can be replaced but not removed.
     */
    public void setOnChoiceItemListener(ChoiceItemListener choiceAreaListener) {
        if (choiceAreaListener != null) {
            this.choiceItemListener = choiceAreaListener;
        }
    }

    public void setTimeData(List<Integer> listHour, List<Integer> listMinus) {
        wvChildren.setVisibility(View.VISIBLE);
        this.listHour = listHour;
        this.listMinus = listMinus;
        // Defaults are the first hour entry and the second minute entry, or the only one when
        // listMinus holds a single item (the right wheel then stays on it).
        if (listHour != null && listHour.size() > 0) {
            parentStr = listHour.get(0).toString();
            if (listMinus != null && listMinus.size() > 0) {
                childrenStr = listMinus.get(Math.min(1, listMinus.size() - 1)).toString();
            }
        }
        notifyPicker();
    }

    /**
     * Setting the same adapters again makes each wheel re-read item counts from the newly assigned
     * lists. The left wheel scrolls to index 0 with animation and the right wheel jumps to index
     * 1, matching the defaults chosen in setTimeData.
     */
    private void notifyPicker() {
        if (wvParent != null) {
            wvParent.setViewAdapter(parentAdapter);
            wvParent.setCurrentItem(0, true);
        }
        if (wvChildren != null) {
            wvChildren.setViewAdapter(childrenAdapter);
            wvChildren.setCurrentItem(1);
        }
    }

    public interface ChoiceItemListener {
        /**
         * isOk is "1" for the confirm button and "0" for cancel; both value strings may be null if
         * no data was set.
         */
        public void onClickConfirm(PickerView pickerView, String parentStr, String childrenStr, String isOk);
    }
}
