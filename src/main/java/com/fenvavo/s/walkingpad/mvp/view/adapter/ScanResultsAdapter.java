/*
 * Keeps the results shown in the device scan list, admitting only devices whose advertised name
 * contains "WalkingPad" and holding one row per device. A pinned result can be moved to row 0 and
 * removed again later. Each row shows the device name, with a connect or disconnect button chosen
 * from the connection state. Taps on any row's button go to a single listener as the button's
 * parent view, and getItemAtPosition reads a row's result back by adapter position.
 */
package com.fenvavo.s.walkingpad.mvp.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenvavo.s.walkingpad.WalkingPadApplication;
import com.fenvavo.sdk.walkingpad.core.WalkingPadDevice;
import com.fenvavo.s.walkingpadandroid.R;
import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.RxBleDevice;
import com.polidea.rxandroidble.scan.ScanResult;

import java.util.ArrayList;
import java.util.List;

public class ScanResultsAdapter extends RecyclerView.Adapter<ScanResultsAdapter.ViewHolder> {
    private ScanResult topScanResult;
    public void addScanResult(ScanResult bleScanResult) {
        // Names that are null, empty or lack "WalkingPad" are dropped. A device already listed is
        // also dropped, matched by device equality, so a later advertisement from the same device
        // does not replace its row.
        if(bleScanResult.getBleDevice().getName() != null && !TextUtils.isEmpty(bleScanResult.getBleDevice().getName()) && bleScanResult.getBleDevice().getName().contains("WalkingPad")){
            for(int i = 0; i < scanResults.size(); i++){
                if(scanResults.get(i).getBleDevice().equals(bleScanResult.getBleDevice()))
                    return;
            }
            scanResults.add(bleScanResult);
            notifyDataSetChanged();
        }
    }

    public void addTopScanResult(ScanResult bleScanResult) {
        // Passing null clears the pinned field and leaves the list as it was, apart from the
        // redraw.
        topScanResult = bleScanResult;
        if (topScanResult != null) {
            // This removal matches on the device, as addScanResult does, so a listed device keeps
            // one row.
            for(int i = 0; i < scanResults.size(); i++){
                if(scanResults.get(i).getBleDevice().equals(bleScanResult.getBleDevice())){
                    scanResults.remove(i);
                    break;
                }
            }
            scanResults.add(0, bleScanResult);
        }
        notifyDataSetChanged();
    }


    public void clearScanResults() {
        scanResults.clear();
        notifyDataSetChanged();
    }

    /**
     * Removes whatever sits at row 0, which is where addTopScanResult puts the pinned device; on
     * an empty list remove(0) throws IndexOutOfBoundsException.
     */
    public void deleteTopScanResult() {
        scanResults.remove(0);
        topScanResult = null;
        notifyDataSetChanged();
    }

    public ScanResult getItemAtPosition(int adapterPosition) {
        return scanResults.get(adapterPosition);
    }

    private final List<ScanResult> scanResults = new ArrayList<>();
    private AdapterViewClickListener itemClickListener;

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.learn_item_layout, parent, false);
        // One shared listener is attached to each inflated row; it has no position, so it reports
        // the button's parent view instead.
        itemView.findViewById(R.id.item_join).setOnClickListener(itemButtonListener);

        return new ViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return scanResults.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ScanResult bleScanResult = scanResults.get(position);
        RxBleDevice rxBleDevice = bleScanResult.getBleDevice();
        holder.deviceName.setText(rxBleDevice.getName());

        // The disconnect look is used only when this device reports CONNECTED and a
        // WalkingPadDevice instance exists; otherwise the row offers connect. Both branches set
        // both the text and the background, so a recycled row does not keep the other state.
        if(bleScanResult.getBleDevice().getConnectionState() == RxBleConnection.RxBleConnectionState.CONNECTED && WalkingPadDevice.getInstance(null) != null ){
            holder.connectButton.setBackground(WalkingPadApplication.getInstance().getResources().getDrawable(R.drawable.bg_btn_oval_white));
            holder.connectButton.setText(R.string.scan_disconnect);
        }else {
            holder.connectButton.setText(R.string.scan_connect);
            holder.connectButton.setBackground(WalkingPadApplication.getInstance().getResources().getDrawable(R.drawable.bg_btn_oval));
        }


    }

    private final View.OnClickListener itemButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                // Passes the button's parent rather than the button itself, so the listener
                // receives the view that contains it.
                itemClickListener.onAdapterViewClick((View) v.getParent());
            }
        }
    };

    public void setOnAdapterItemClickListener(AdapterViewClickListener onAdapterItemClickListener) {
        this.itemClickListener = onAdapterItemClickListener;
    }

    /**
     * ButterKnife.bind fills these fields through ScanResultsAdapter$ViewHolder_ViewBinding, so
     * they must not be private.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.item_name) TextView deviceName;
        @BindView(R.id.item_join) Button connectButton;

        ViewHolder(final View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public interface AdapterViewClickListener {
        void onAdapterViewClick(View view);
    }
}
