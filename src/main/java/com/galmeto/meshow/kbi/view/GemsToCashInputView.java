/*
 * Compound input view that turns a typed gem count into a cash amount. A TextWatcher regroups the
 * digits with commas as the user types, then strips them and passes the number to updateResult.
 * updateResult computes gems divided by exchangeRatio minus handlingFee and rounds it to one
 * decimal. It shows and colours the result, and tells the listener whether it lies within minValue
 * and maxValue with remainCount above zero. Until setExchangeParameters is called, every input
 * shows 0 and reports false.
 */
package com.galmeto.meshow.kbi.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.callback.Consumer;
import com.galmeto.kkcommon.okhttp.bean.WhiteListAndExchangeParameters;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.NullSafe;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 钻石兑换成现金的输入框布局
 *
 */
public class GemsToCashInputView extends RelativeLayout {
    private View rootView;
    private EditText gemsEditText;
    private TextView hintView;
    private TextView cashResultView;
    private WhiteListAndExchangeParameters exchangeParams;
    private String cashResult;
    private double cashResultValue;
    /**
     * Last successfully parsed count; the empty-input branch and a failed parse leave it as it
     * was.
     */
    private long gemsCount = 0L;
    private Consumer<Boolean> listener;

    public GemsToCashInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GemsToCashInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        initViews();
    }

    private void initViews() {
        // Inflated with this as root, so the layout's children are attached to this
        // RelativeLayout.
        rootView = LayoutInflater.from(this.getContext()).inflate(R.layout.kk_gems_to_cash_input_layout, this);
        gemsEditText = rootView.findViewById(R.id.gems_input_et);
        hintView = rootView.findViewById(R.id.gems_input_hint_tv);

        gemsEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String newNum;
                // Runs only when the new text's length differs from the replaced length. Example:
                // "1234567" has remainder 1 and two passes, giving "1,23", then "1,234,56", then
                // "1,234,567". The setText call re-enters this method, and reformatting repeats
                // until a pass replaces the text with one of equal length.
                if (i2 != i1) {
                    String editTextNum = charSequence.toString().replace(",", "");
                    int cun = editTextNum.length() / 3;
                    if (editTextNum.length() >= 3) {//大于等于3位
                        int yushu = editTextNum.length() % 3;
                        // A length divisible by three, e.g. "123456", puts three digits before the
                        // first comma and loops once fewer, giving "123,456".
                        if (0 == yushu) {
                            cun = editTextNum.length() / 3 - 1;
                            yushu = 3;
                        }
                        newNum = "";
                        for (int m = 0; m < cun; m++) {
                            newNum = newNum + editTextNum.substring(0, yushu) + ",";
                            newNum = newNum + editTextNum.substring(yushu, 3);
                            editTextNum = editTextNum.substring(3, editTextNum.length());
                        }
                        newNum = newNum + editTextNum;
                        gemsEditText.setText(newNum);
                    }
                }

                // Keeps the caret at the end after every change, including a reformat.
                gemsEditText.setSelection(gemsEditText.getText().length());
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (gemsEditText.getText().toString().length() > 0) {
                    hintView.setVisibility(GONE);
                } else {
                    hintView.setVisibility(VISIBLE);
                }

                updateResult(gemsEditText.getText().toString().trim().replaceAll(",", ""));
            }
        });

        cashResultView = rootView.findViewById(R.id.cash_result_tv);
        cashResultView.setText(AppUtil.getFormattedString(R.string.kk_cash_result, "0"));
    }

    private void updateResult(String gems) {
        // Empty input or missing parameters show 0 and report false without touching gemsCount.
        if (TextUtils.isEmpty(gems) || exchangeParams == null) {
            cashResultValue = 0;
            NullSafe.ifPresent(cashResultView,
                    view -> view.setText(AppUtil.getFormattedString(R.string.kk_cash_result, "0")));
            NullSafe.ifPresent(listener, listener -> listener.accept(false));
            return;
        }

        try {
            // Text that does not parse as a long returns early, leaving the previous result on
            // screen.
            gemsCount = Long.parseLong(gems);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        double gemsDouble = gemsCount * 1D;
        double resultValDouble;
        try {
            resultValDouble = gemsDouble / exchangeParams.exchangeRatio;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        double fee;

        try {
            fee = exchangeParams.handlingFee;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Example: 1000 gems at ratio 100 with fee 2 gives 10 - 2 = 8; formatCash shows a negative
        // difference as 0.
        resultValDouble = resultValDouble - fee;

        try {
            cashResult = formatCash(resultValDouble);
            // Parsed back from the rounded string, so the range check and getCashResultValue use
            // the value shown: 8.46 becomes "8.5" and then 8.5.
            cashResultValue = Double.valueOf(cashResult);
            NullSafe.ifPresent(cashResultView,
                    view -> view.setText(AppUtil.getFormattedString(R.string.kk_cash_result, cashResult)));
            if (cashResultValue >= exchangeParams.minValue
                    && cashResultValue <= exchangeParams.maxValue
                    && exchangeParams.remainCount > 0) {
                NullSafe.ifPresent(cashResultView, cash -> cash.setTextColor(AppUtil.getColor(R.color.kk_323232)));
                NullSafe.ifPresent(listener, listener -> listener.accept(true));
            } else {
                NullSafe.ifPresent(cashResultView, cash ->
                        cash.setTextColor(AppUtil.getColor(com.galmeto.bangim.R.color.kk_FF3333)));
                NullSafe.ifPresent(listener, listener -> listener.accept(false));
            }

            // The toast is only a warning: a count above ten billion is still converted and
            // checked as usual.
            if (gemsCount > 10000000000L) {
                AppUtil.showToastResId(R.string.kk_gems_input_limit_reached);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

    }

    public void clearListener() {
        listener = null;
    }

    /**
     * Clamps negatives to 0 and formats with at most one decimal place, using DecimalFormat's
     * default half-even rounding, so 7.25 gives "7.2". US symbols keep '.' as the decimal mark,
     * which Double.valueOf in updateResult needs.
     */
    public String formatCash(double cash) {
        if (cash < 0) {
            cash = 0;
        }

        DecimalFormat df = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
        df.applyPattern("#.#");
        String formatCash =  df.format(cash);
        if (TextUtils.isEmpty(formatCash)) {
            return "0";
        }

        if (formatCash.endsWith(".0")) {
            formatCash = formatCash.substring(0, formatCash.indexOf(".0"));
        }
        return formatCash;
    }

    public String getCashResult() {
        return cashResult;
    }

    public double getCashResultValue() {
        return cashResultValue;
    }

    public long getGemsCount() {
        return gemsCount;
    }

    public String getHandleFee() {
        return exchangeParams == null ? "0" : formatCash(exchangeParams.handlingFee);
    }

    /**
     * Unlike the check in updateResult, this also requires a positive amount.
     */
    public boolean isValidAmount() {
        return cashResultValue > 0 && cashResultValue >= exchangeParams.minValue
                && cashResultValue <= exchangeParams.maxValue
                && exchangeParams.remainCount > 0;
    }

    /**
     * Setting empty text runs the watcher, which shows 0 and reports false.
     */
    public void clearInput() {
        NullSafe.ifPresent(gemsEditText, et -> et.setText(""));
    }

    /**
     * 设置参数
     */
    public void setExchangeParameters(WhiteListAndExchangeParameters exchangeParameters) {
        // Stores the parameters without recomputing; the shown result changes on the next text
        // change.
        this.exchangeParams = exchangeParameters;
    }

    public void setListener(Consumer<Boolean> listener) {
        this.listener = listener;
    }
}
