/*
 * Shown when no treadmill device is connected: it charts the steps of the latest stored records as
 * ten bars and switches to the online screen once a device instance exists. registerEvents loads
 * the records, draws the chart and subscribes to RxBus IntValue events, redrawing when value 1
 * arrives; onDestroy drops that subscription. loadRecords must run before showChart, since both
 * the bars and the axis label formatter read the shared records list.
 */
package com.fenvavo.s.walkingpad.mvp.view.fragment;

import android.graphics.Color;
import android.util.Log;

import butterknife.BindView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.fenvavo.app.walkingpad.util.Models;
import com.fenvavo.app.walkingpad.util.RxBus;
import com.fenvavo.s.walkingpad.data.RecordManager;
import com.fenvavo.s.walkingpad.data.TimeUtil;
import com.fenvavo.s.walkingpad.base.activity.BaseFragmentActivity;
import com.fenvavo.sdk.walkingpad.core.WalkingPadDevice;
import com.fenvavo.s.walkingpad.mvp.entity.Record;
import com.fenvavo.s.walkingpadandroid.R;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 设备离线界面
 */
public class DeviceOffLineFragment extends BaseDeviceFragment {

    @BindView(R.id.chart) BarChart chart;
    private Disposable subscription;
    /**
     * Records in ascending time order, replaced on each load and read by the axis formatter
     * whenever the chart redraws its labels.
     */
    private List<Record> records;

    private void loadRecords() {
        records =
                RecordManager.getInstance(activity).queryTenRecordList();
        // Sorting oldest first puts the newest record in the rightmost bar.
        Collections.sort(records, new Comparator<Record>() {
            @Override
            public int compare(Record o1, Record o2) {
                return Long.compare(o1.getTime(), o2.getTime());
            }
        });
        Log.e("DeviceOffLineFragment", "loadRecord: size" + records.size());
    }
    private void showChart() {
        chart.setDescription(null);
        chart.setNoDataText(getString(R.string.offline_empty_record));
        chart.setBackgroundColor(Color.TRANSPARENT);
        chart.setDrawGridBackground(false);
        chart.setDragEnabled(true);
        chart.getLegend().setEnabled(false);
        chart.getAxisLeft().setEnabled(false);
        chart.getAxisRight().setEnabled(false);
        chart.getAxisLeft().setAxisMinimum(0);
        chart.getAxisRight().setAxisMinimum(0);
        chart.setDrawMarkers(false);
        chart.setPinchZoom(false);
        chart.setScaleEnabled(false);
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1f);

        xAxis.setDrawLabels(true);
        xAxis.setLabelCount(10);

        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Each axis value is rounded up to a bar index. With ten records, index i labels
                // record i; with fewer, the first 10 - size indexes are padding with an empty
                // label, so for 3 records index 8 labels record 8 - 7 = 1.
                int i = (int) Math.ceil(value);
                Log.e("DeviceOffLineFragment", "i: " + value + ", index: " + i);
                return i < records.size() && records.size() == 10 ?
                        TimeUtil.formatDay(records.get(i).getTime(), false) :
                        i >= 10 - records.size() ?
                                TimeUtil.formatDay(records.get(i - (10 - records.size())).getTime(), false) :
                                "";
            }
        });

        ArrayList<BarEntry> values = new ArrayList<>();
        // Always builds exactly ten bars, with fewer records right-aligned behind zero-height
        // bars; for example, 3 records fill indexes 7 to 9 and indexes 0 to 6 stay at 0.
        for (int i = 0; i < 10; i++) {
            if (records.size() == 10) {
                values.add(new BarEntry(i, records.get(i).getStep()));
            } else {
                if (i < 10 - records.size()) {
                    values.add(new BarEntry(i, 0));
                } else {
                    values.add(new BarEntry(i, records.get(i - (10 - records.size())).getStep()));
                }
            }
        }
        BarDataSet set1 = new BarDataSet(values, "STEPS");
        set1.setColor(Color.parseColor("#72c900"));
        set1.setDrawValues(false);

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1); // add the datasets

        // create a data object with the datasets
        BarData data = new BarData(dataSets);
        data.setBarWidth(0.36f);

        // set data
        if (records.size() > 0) {
            // With no records the data is not set, so the chart shows the empty-record text
            // instead of ten zero bars.
            chart.setData(data);
        }

        // Fixing both the largest and smallest visible range at 10 keeps all ten bars on screen at
        // once.
        chart.setVisibleXRangeMaximum(10);
        chart.setVisibleXRangeMinimum(10);
    }
    @Override
    protected int getLayoutId() {
        return R.layout.f_device_offline;
    }

    @Override
    protected void registerEvents() {
        super.registerEvents();
        subscription = RxBus.getDefault().register(Models.IntValue.class, new Consumer<Models.IntValue>() {
            @Override
            public void accept(Models.IntValue it) throws Exception {
                // Value 1 refreshes the record view and rebuilds the chart from a fresh query;
                // this subscriber ignores other values.
                if (it.value == 1) {
                    updateRecordView();
                    loadRecords();
                    showChart();
                }
            }
        });
        loadRecords();
        showChart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.getDefault().unRegister(subscription);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A live device instance means the online screen should show instead; otherwise the dark
        // status bar and grey background mark the offline state.
        if (WalkingPadDevice.getInstance(null) != null) {
            showOnLineFragment();
        } else {
            QMUIStatusBarHelper.setStatusBarDarkMode(activity);
            ((BaseFragmentActivity) activity).getLayout()
                    .setBackgroundResource(R.color.wp_grey_dark);
        }
    }
}
