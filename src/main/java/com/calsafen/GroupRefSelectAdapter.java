/*
 * Shows a scrollable list of group references, one text row per AutoFIllInformation, and hands the
 * tapped item to whichever screen the type string selects. The constructor fixes the list and the
 * type. One of the two setter methods must then register the matching screen before any row is
 * tapped, because the click handler calls that screen directly. Each row's TextView carries its
 * item as a tag, so the click handler reads the item from the view instead of from the bind
 * position.
 */
package com.calsafen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetec.collectionagent.COSReceiptActivity;
import com.mibetec.collectionagent.R;
import com.mibetec.collectionagent.RecipientEntry_Activity;
import com.mibetec.collectionagent.models.AutoFIllInformation;

import java.util.List;

public class GroupRefSelectAdapter extends RecyclerView.Adapter<GroupRefSelectAdapter.ViewHolder> {

    Context mContext;
    List<AutoFIllInformation> escalationList;
    /**
     * Receives clicks when type is "COSReceipt"; it is set through setcallBack.
     */
    private COSReceiptActivity callback;
    /**
     * Receives clicks when type is "ReceiptEntry"; it is set through setCallBack.
     */
    RecipientEntry_Activity act;
    String type;

    public GroupRefSelectAdapter(Context context, List<AutoFIllInformation> escalationList, String type) {
        mContext = context;
        this.escalationList = escalationList;
        this.type = type;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Lets the rows draw into the RecyclerView's padding area instead of being clipped at it.
        parent.setClipToPadding(false);
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grp_ref_selection_lyt, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AutoFIllInformation escalation = escalationList.get(position);
        holder.escalation_name.setText(escalation.getGrpRef());
        // Keeping the item on the view lets the listener recover it at click time, so it never
        // depends on a captured position.
        holder.escalation_name.setTag(escalation);
        holder.escalation_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The type is matched ignoring case, so "receiptentry" also routes here. Any type
                // other than these two makes a tap do nothing.
                if (type.equalsIgnoreCase("ReceiptEntry")) {
                    act.callsetData((AutoFIllInformation) view.getTag());
                }else if (type.equalsIgnoreCase("COSReceipt")){
                    callback.callsetData((AutoFIllInformation) view.getTag());
                }
            }
        });
    }

    public void setCallBack(RecipientEntry_Activity Act) {
        act = Act;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty instead of failing.
        return escalationList != null ? escalationList.size() : 0;
    }

    /**
     * Differs from setCallBack only in letter case and in the screen type it accepts.
     */
    public void setcallBack(COSReceiptActivity callBack) {
        this.callback = callBack;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView escalation_name;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            escalation_name = itemView.findViewById(R.id.escalation_name);
        }
    }
}
