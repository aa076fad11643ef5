/*
 * Adapts a list of RefundListData to refund rows, each showing a heading, an amount and an
 * optional change line. getView inflates a row only when no view is recycled, and caches its text
 * views in a RefundRowHolder tag. It then fills them from the item, building the change line with
 * buildChangeText when the change is neither zero nor equal to the amount. The activity is held
 * weakly and is used for resources and colors, so it must still be alive while rows are built.
 * After release the adapter is not usable.
 */
package com.fentafen.athome.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fentafen.AtHome.R;
import com.fentafen.athome.data.RefundListData;
import com.zalbetia.dxa.builder.prod.DXA;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class RefundListAdapter extends BaseAdapter {

  private ArrayList<RefundListData> refunds;
  private WeakReference<Activity> activityRef;

  public RefundListAdapter(Activity activity,
                           ArrayList<RefundListData> refunds1) {
    activityRef = new WeakReference<>(activity);
    refunds = refunds1;
  }

  /**
   * The type field holds the change amount. Trailing decimals are cut and commas dropped before
   * parsing, so "-1,250.00" becomes -1250. That value is not positive, so the decrease text is
   * used and "1,250" is appended without its sign. Only the leading status text is italic, and an
   * empty type counts as 0.
   */
  private SpannableString buildChangeText(RefundListData refund){
    String change;
    if(AppConfig.INSTANCE.isNullOrEmpty(refund.getType())){
      change = "0";
    } else {
      change = refund.getType().replaceAll("\\.\\d+$$$$", "");
    }
    String status = activityRef.get().getString(R.string.refund_latest_change);
    StringBuilder builder = new StringBuilder(status);
    if(Integer.parseInt(change.replace(",", "")) > 0){
      builder.append(activityRef.get().getResources().getString(R.string.federal_latest_change_increase));
    } else {
      builder.append(activityRef.get().getResources().getString(R.string.federal_latest_change_decrease));
    }
    builder.append(change.replace("-",""));
    SpannableString spannableString =  new SpannableString(builder);
    StyleSpan span = new StyleSpan(Typeface.ITALIC);
    spannableString.setSpan(span,0,status.length(),0);
    return spannableString;
  }

  @Override
  public int getCount() {
    return refunds.size();
  }

  @Override
  public Object getItem(int position) {
    return refunds.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Gives the first index of an equal element, which matches position unless an equal item
    // appears earlier in the list.
    return refunds.indexOf(getItem(position));
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    RefundRowHolder holder;
    LayoutInflater inflater =
      (LayoutInflater)activityRef.get().getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);
    // Only a newly inflated row gets its holder, text size and masking; a recycled row reuses the
    // holder from its tag.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.refund_list_row, parent,
        false);
      holder = new RefundRowHolder();
      holder.stateText = (TextView)convertView.findViewById(R.id
        .txtFederalState);

      // At a font scale of about 2 or higher the heading drops to 12sp; otherwise it uses 18sp.
      if (activityRef.get().getResources()
          .getConfiguration().fontScale >= 1.99f) {
        holder.stateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
      } else {
        holder.stateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
      }
      holder.increaseText = (TextView)convertView.findViewById(R.id
        .txtFederalIncreaseAmount);
      holder.amountText = (TextView)convertView.findViewById(R.id
        .txtRefundAmount);
      // The amount and change views are passed to the DXA instance's mask call, once per inflated
      // row.
      DXA.getInstance(activityRef.get())
          .mask(activityRef.get(), Arrays.asList(holder.amountText, holder
        .increaseText));

      convertView.setTag(holder);
    } else {
      holder = (RefundRowHolder)convertView.getTag();
    }
    RefundListData item = (RefundListData)getItem(position);
    // The description holds the amount and must parse as a number. The pattern "#,###" keeps no
    // fraction digits, so 1234.56 shows as "1,235".
    double amount = Double.parseDouble(item.getDescription());
    DecimalFormat formatter = new DecimalFormat("#,###");
    String refund = formatter.format(amount);
    // With a date, the heading shows the date and the change line may appear. Without one, the
    // heading shows the amount field and the change line stays hidden.
    if(item.getDate() != null){
      holder.increaseText.setVisibility(View.VISIBLE);
      holder.stateText.setText(item.getDate());
    } else {
      holder.increaseText.setVisibility(View.GONE);
      holder.stateText.setText(item.getAmount());
    }

    if(AppConfig.INSTANCE.isNullOrEmpty(item.getType())) {
      holder.increaseText.setVisibility(View.GONE);
    } else {
      // The change line stays hidden when the change is 0 or equals the whole-number part of the
      // amount; for example, type "300.00" with description "300.00" gives 300 both ways.
      int change = Integer.parseInt(item.getType().replaceAll("\\.\\d+$$$$", "").replace(",", ""));
      if(change != 0 && change != Integer.parseInt(item.getDescription().replaceAll("\\.\\d+$$$$", ""))) {
        SpannableString span = buildChangeText(item);
        holder.increaseText.setText(span);
      } else {
        holder.increaseText.setVisibility(View.GONE);
      }
    }

    // Pending amounts are shown in black, settled ones in green.
    if(item.isPending()){
      holder.amountText.setTextColor(ContextCompat.getColor(activityRef
        .get(), R.color.primary_black));
    } else {
      holder.amountText.setTextColor(ContextCompat.getColor(activityRef
        .get(), R.color.bds_green));
    }
    if (!AppConfig.INSTANCE.isNullOrEmpty(item.getDescription())) {
      refund = refund.replaceAll("\\.\\d+$$$$", "");
      holder.amountText.setText("$" + refund);
    }
    return convertView;
  }

  /**
   * Clears the list the constructor received, which is the caller's own list, and nulls both
   * fields, so the adapter must not be used afterwards.
   */
  public void release(){
    activityRef.clear();
    activityRef = null;
    refunds.clear();
    refunds = null;
  }

  private class RefundRowHolder {
    TextView stateText;
    TextView increaseText;
    TextView amountText;
  }

}
