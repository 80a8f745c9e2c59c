/*
 * Lists outstanding amounts per group reference, filling six text fields of a shared row layout
 * from each ColleAgentWise_Outstanding, and passes the tapped row's item back to a screen. The
 * constructor's Context type chooses which screen gets the click. An OutstandingEnquiry_Activity
 * context uses the receiver from setCallBack, and any other context uses the one from setCallback.
 * The setter that matches the context must be called before a row is tapped. The list must be
 * non-null, because getItemCount reads its size directly.
 */
package com.calsafen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetec.collectionagent.OutstandingEnquiry_Activity;
import com.mibetec.collectionagent.R;
import com.mibetec.collectionagent.RecipientEntry_Activity;
import com.mibetec.collectionagent.models.ColleAgentWise_Outstanding;

import java.util.List;

public class OutstandingAdapter extends RecyclerView.Adapter<OutstandingAdapter.ViewHolder> {
    Context context;
    List<ColleAgentWise_Outstanding> outStandList;
    /**
     * Click receiver used when the context is an OutstandingEnquiry_Activity.
     */
    OutstandingEnquiry_Activity callback;
    /**
     * Click receiver used for any other context.
     */
    RecipientEntry_Activity callBack;


    public OutstandingAdapter(Context context,List<ColleAgentWise_Outstanding> outStandList){
        this.context = context;
        this.outStandList = outStandList;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates with the adapter's own context rather than the parent's. attachToRoot is false
        // so that RecyclerView adds the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.common_item_row,
                viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {

        ColleAgentWise_Outstanding outstanding = outStandList.get(i);
        viewHolder.common_grpRef_Tv.setText(outstanding.getGrpRef());
        // Each field shows the model's value as it is; the adapter computes nothing, so the total
        // column is whatever getTotal returns.
        viewHolder.common_due_Tv.setText(outstanding.getDue());
        viewHolder.common_penality_Tv.setText(outstanding.getPenality());
        viewHolder.common_others_Tv.setText(outstanding.getOthers());
        viewHolder.common_total_Tv.setText(outstanding.getTotal());
        viewHolder.common_pendInst_Tv.setText(outstanding.getPendInst());

        // The whole row layout carries the item, so a tap anywhere on the row reports the item
        // bound to it at that moment, even after the row is recycled.
        viewHolder.layout.setTag(outstanding);
        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The context decides which receiver is called, not which setter was used. The
                // setter matching the context type must therefore have been called.
                if(context instanceof OutstandingEnquiry_Activity){
                    callback.layout_click((ColleAgentWise_Outstanding) view.getTag());
                }else{
                    callBack.layout_click((ColleAgentWise_Outstanding) view.getTag());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return outStandList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView common_grpRef_Tv, common_pendInst_Tv, common_due_Tv, common_penality_Tv, common_others_Tv, common_total_Tv;
        LinearLayout layout;

        public ViewHolder(View itemView) {
            super(itemView);

            // These casts require the ids in common_item_row to be a LinearLayout and TextViews.
            layout = (LinearLayout) itemView.findViewById(R.id.layout);
            common_grpRef_Tv = (TextView) itemView.findViewById(R.id.common_grpRef_Tv);
            common_pendInst_Tv = (TextView) itemView.findViewById(R.id.common_pendInst_Tv);
            common_due_Tv = (TextView) itemView.findViewById(R.id.common_due_Tv);
            common_penality_Tv = (TextView) itemView.findViewById(R.id.common_penality_Tv);
            common_others_Tv = (TextView) itemView.findViewById(R.id.common_others_Tv);
            common_total_Tv = (TextView) itemView.findViewById(R.id.common_total_Tv);

        }

    }
    /**
     * Its name differs from setCallback only by letter case; this one registers the
     * OutstandingEnquiry_Activity receiver.
     */
    public void setCallBack(OutstandingEnquiry_Activity Act) {
        callback = Act;
    }
    public void setCallback(RecipientEntry_Activity Act) {
        callBack = Act;
    }
}
