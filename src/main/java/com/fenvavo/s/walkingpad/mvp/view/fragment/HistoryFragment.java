/*
 * Shows walking history as a scrollable bar chart of steps per day, week or month, with a
 * two-column grid below it that holds four values of one record. createContentView binds the
 * views, then initContent builds the grid, loads the day list through selectPeriod and builds the
 * chart from it. The radio group switches the period: selectPeriod points the shared records list
 * at that period's cached list, loading each at most once, and refreshChart rebuilds the bars from
 * it. Selecting a bar or refreshing calls showRecord, which writes the record into gridItems and
 * redraws the grid.
 */
package com.fenvavo.s.walkingpad.mvp.view.fragment;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.fenvavo.s.walkingpad.data.DistanceUnitUtils;
import com.fenvavo.s.walkingpad.data.RecordManager;
import com.fenvavo.s.walkingpad.data.TimeUtil;
import com.fenvavo.s.walkingpad.base.activity.BaseFragmentActivity;
import com.fenvavo.s.walkingpad.base.fragment.BaseFragment;
import com.fenvavo.s.walkingpad.mvp.entity.GridItem;
import com.fenvavo.s.walkingpad.mvp.entity.Record;
import com.fenvavo.walkingpad.mvp.view.DashedBarRenderer;
import com.fenvavo.walkingpad.mvp.view.GridDividerItemDecoration;
import com.fenvavo.walkingpad.mvp.view.SimpleItemAdapter;
import com.fenvavo.s.walkingpadandroid.R;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUITopBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HistoryFragment extends BaseFragment {

    /**
     * The list currently charted. After initContent it points at one of the three cached lists
     * below, and each bar's x is an index into it.
     */
    private List<Record> records;

    /**
     * Per-period caches, null until that period is first selected; selectPeriod loads each one
     * from RecordManager once per fragment instance and reuses it on later switches.
     */
    private List<Record> dayRecords;
    private List<Record> weekRecords;
    private List<Record> monthRecords;

    @BindView(R.id.chart)
    BarChart chart;

    private ArrayList<IBarDataSet> chartDataSets;

    private GridAdapter adapter;

    /**
     * Backing items for the grid, in a fixed order: steps, activity time, distance, consume.
     * showRecord and the adapter's position 2 check both depend on this order.
     */
    private ArrayList<GridItem> gridItems;


    /**
     * Index of the shown period, matching the radio buttons; it is also passed to TimeUtil to pick
     * the date format for the title and value labels.
     */
    private int periodType = 0;

    /**
     * Styles the host for a dark header: dark status bar mode, a dark grey activity layout, a
     * white title and a left back button that calls goBack. The host must be a
     * BaseFragmentActivity, or the cast throws ClassCastException.
     */
    private void initTopBar() {
        QMUIStatusBarHelper.setStatusBarDarkMode(activity);
        ((BaseFragmentActivity) activity).getLayout().setBackgroundResource(R.color.wp_grey_dark);
        topbar.getTitleView(false).setTextColor(getResources().getColor(R.color.white));
        topbar.addLeftImageButton(R.drawable.std_tittlebar_main_device_back_white, R.id.topbar_left_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    @BindView(R.id.recycler)
    RecyclerView recycler;

    @BindView(R.id.radio_group_type)
    RadioGroup radioGroup;

    @BindView(R.id.radio_day)
    RadioButton radioDay;
    @BindView(R.id.radio_week)
    RadioButton radioWeek;
    @BindView(R.id.radio_month)
    RadioButton radioMonth;


    @BindView(R.id.topbar)
    QMUITopBar topbar;

    /**
     * Order matters here: initGridItems must run before initChart, because initChart calls
     * showRecord, which writes into gridItems and notifies the adapter. selectPeriod(0) must also
     * run before initChart, which reads records.
     */
    private void initContent() {

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recycler.setLayoutManager(layoutManager);

        // period types: 0 = day, 1 = week, 2 = month
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each branch first points records at the chosen period's list, then rebuilds the
                // chart from it. A checkedId other than the three buttons is ignored.
                switch (checkedId) {
                    case R.id.radio_day:
                        selectPeriod(0);
                        refreshChart();
                        break;
                    case R.id.radio_week:
                        selectPeriod(1);
                        refreshChart();
                        break;
                    case R.id.radio_month:
                        selectPeriod(2);
                        refreshChart();
                        break;
                }
            }
        });

        initGridItems();
        selectPeriod(0);

        initChart();

        // The title shows the time of the newest record, the last one in the list, formatted for
        // the current period. With no records, the title is left as it is.
        if (records.size() > 0)
            showTitle(TimeUtil.format(records.get(records.size() - 1).getTime(), periodType));
    }

    /**
     * Rebuilds the step bars from the current records inside the existing BarData. If initChart
     * never called setData because the first list was empty, getData returns null and this method
     * changes nothing.
     */
    private void refreshChart() {

        BarData data = chart.getData();
        if (data != null) {

            data.clearValues();

            // clearValues empties the list of data sets, so this lookup finds no set and the
            // branch below builds a fresh one from the current records.
            BarDataSet set = (BarDataSet) data.getDataSetByIndex(0);
            data.clearValues();
            data.notifyDataChanged();

            if (set == null) {
                List<BarEntry> dataEntries = new ArrayList<>();
                // Each bar's x is its list index and its y is the record's steps, so a selected
                // entry's x maps straight back into records.
                for (int i = 0; i < records.size(); i++) {
                    dataEntries.add(new BarEntry(i, records.get(i).getStep()));
                }

                set = new BarDataSet(dataEntries, "STEPS");
                set.setColor(Color.parseColor("#6672c900"));
                set.setDrawValues(false);
                set.setHighLightColor(Color.parseColor("#72c900"));
                set.setHighlightEnabled(true);
                set.setHighLightAlpha(255);
                data.addDataSet(set);

                // The formatter returns the time of the record at dataSetIndex, using the day
                // format when the period is day. It returns an empty string past the end of the
                // list.
                data.setValueFormatter(new IValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                        return dataSetIndex < records.size() ? TimeUtil.formatDay(records.get(dataSetIndex).getTime(), periodType == 0) : "";
                    }
                });
            }

            Log.e("HistoryFragment", "barWidth:" + data.getBarWidth());
            data.notifyDataChanged();
            chart.notifyDataSetChanged();

            // With records present, the newest bar is highlighted and scrolled into view and shown
            // in the grid. Equal minimum and maximum visible ranges of 7 keep exactly seven x
            // units across the chart.
            if (records.size() > 0) {
                chart.highlightValue(records.size() - 1, 0);
                chart.setVisibleXRangeMaximum(7);
                chart.setVisibleXRangeMinimum(7);
                chart.moveViewToX(records.size() - 1);

                chart.invalidate();

                showRecord(records.get(records.size() - 1));
            }
        }
    }


    /**
     * Binds each grid item's title into desp and its number into num. Only the distance cell is
     * reformatted, on every bind.
     */
    private class GridAdapter extends SimpleItemAdapter<GridItem> {

        GridAdapter(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public void onBindViewHolder(SimpleItemAdapter.ViewHolder holder, int position) {

            GridItem item = items.get(position);

            holder.setText(R.id.desp, item.getTitle());


            TextView numTV = (TextView) holder.getView(R.id.num);

            // Position 2 is the distance cell, kept in kilometres with a point. It is shown in the
            // default locale on every bind, converted to miles unless the unit is kilometres: for
            // example "5.00" km shows as "3.11". Float.valueOf throws if the text is not a number.
            if (position == 2) {
                numTV.setText(String.format(Locale.getDefault(), "%.2f", Float.valueOf(item.getNum()) * (DistanceUnitUtils.isKm() ? 1 : 0.6213712f)));
            } else {
                numTV.setText(item.getNum());
            }

            holder.setOnItemClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

        }
    }

    /**
     * Creates the adapter with a divider decoration and fills it with four items whose numbers
     * start at "0". The distance title is picked here, once, from the unit setting.
     */
    private void initGridItems() {

        adapter = new GridAdapter(getActivity(), R.layout.item_info);

        recycler.addItemDecoration(new GridDividerItemDecoration(getActivity()));
        recycler.setAdapter(adapter);

        gridItems = new ArrayList<>();
        gridItems.add(new GridItem(getString(R.string.history_item_step), "0"));
        gridItems.add(new GridItem(getString(R.string.history_item_activity_time), "0"));
        gridItems.add(new GridItem(DistanceUnitUtils.isKm() ? getString(R.string.history_item_distance) : getString(R.string.history_item_distance_mi), "0"));
        gridItems.add(new GridItem(getString(R.string.history_item_consume), "0"));
        adapter.addAll(gridItems);
    }


    /**
     * init the chart view
     */

    private void initChart() {

        // custom bar renderer
        chart.setRenderer(new DashedBarRenderer(chart, chart.getAnimator(), chart.getViewPortHandler()));
        // The no-data text shows while the chart has no data, which is the case when the first
        // list was empty. Dragging stays on but scaling is off, so the user can only scroll
        // sideways through the bars.
        chart.setNoDataText(getString(R.string.offline_empty_record));
        chart.setLogEnabled(true);
        chart.setDescription(null);
        chart.setBackgroundColor(Color.TRANSPARENT);


        chart.setDrawGridBackground(false);


        chart.setDragEnabled(true);

        chart.getLegend().setEnabled(false);

        chart.getAxisLeft().setEnabled(false);
        chart.getAxisRight().setEnabled(false);


        // Both y axes are hidden but pinned at zero, so bars grow from the baseline rather than
        // from the smallest step count.
        chart.getAxisLeft().setAxisMinimum(0f);
        chart.getAxisRight().setAxisMinimum(0f);

        chart.setDrawMarkers(false);
        chart.setScaleEnabled(false);


        // getDimension returns pixels, but setExtraBottomOffset takes dp, so the value is
        // converted to keep the same physical gap on any screen density.
        float realPxl = getContext().getResources().getDimension(R.dimen.chart_extra_height);
        chart.setExtraBottomOffset(Utils.convertPixelsToDp(realPxl));


        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setTextSize(9f);
        xAxis.setEnabled(false);


        List<BarEntry> dataEntries = new ArrayList<>();

        for (int i = 0; i < records.size(); i++) {
            dataEntries.add(new BarEntry(i, records.get(i).getStep()));
        }


        BarDataSet dataSet = new BarDataSet(dataEntries, "STEPS");
        dataSet.setColor(Color.parseColor("#6672c900"));
        dataSet.setDrawValues(false);
        dataSet.setHighLightColor(Color.parseColor("#72c900"));
        dataSet.setHighlightEnabled(true);
        dataSet.setHighLightAlpha(255);

        chartDataSets = new ArrayList<>();
        chartDataSets.add(dataSet);

        BarData data = new BarData(dataSet);
        data.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {

                return dataSetIndex < records.size() ? TimeUtil.formatDay(records.get(dataSetIndex).getTime(), periodType == 0) : "";
            }
        });


        // Each bar takes 0.6 of one x unit, which leaves gaps between bars. setData, the visible
        // range, the highlight and the selection listener are applied only when records exist. An
        // empty first list therefore leaves the chart showing the no-data text, and refreshChart
        // returns early on such a chart.
        data.setBarWidth(0.6f);
        if (records.size() > 0) {
            chart.setData(data);
            chart.setVisibleXRangeMaximum(7);
            chart.setVisibleXRangeMinimum(7);
            chart.highlightValue(records.size() - 1, 0);
            chart.moveViewToX(records.size() - 1);

            chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, Highlight h) {
                    // records is read at selection time and the entry x is a record index, so
                    // after a period switch this indexes the newly shown list.
                    Record record = records.get((int) e.getX());
                    showRecord(record);
                    showTitle(TimeUtil.format(record.getTime(), periodType));
                }

                @Override
                public void onNothingSelected() {

                }
            });
        }


        // Fills the grid with the newest record so that it matches the highlighted bar.
        if (records.size() > 0)
            showRecord(records.get(records.size() - 1));
    }


    /**
     * Writes one record into the four items in their fixed order, then redraws the grid. The
     * activity time is the duration divided by 60.
     */
    private void showRecord(Record record) {
        gridItems.get(0).setNum(record.getStep());
        gridItems.get(1).setNum(record.getDur() / 60);
        // The distance is scaled by 0.01 and kept with two decimals and a point in every locale,
        // for example 1234 becomes "12.34"; the adapter formats it for display.
        gridItems.get(2).setNum(String.format(Locale.US, "%.2f", record.getDistance() * 0.01f));
        gridItems.get(3).setNum(String.valueOf(record.getCal()));
        adapter.notifyDataSetChanged();


    }

    private void showTitle(String period) {
        topbar.setTitle(period);
    }

    @Override
    protected View createContentView() {

        LinearLayout container = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.f_history, null);
        ButterKnife.bind(this, container);

        initTopBar();
        initContent();
        return container;
    }

    /**
     * Sets periodType and points records at that period's cached list. On first use, the list is
     * loaded through RecordManager with the period number. Any other value changes periodType but
     * leaves records as it was.
     */
    private void selectPeriod(int selectedPeriod) {
        periodType = selectedPeriod;
        switch (selectedPeriod) {
            case 0:
                if (dayRecords == null) {
                    dayRecords = RecordManager.getInstance(getActivity()).loadAllRecordList(selectedPeriod);
                }
                records = dayRecords;
                break;

            case 1:
                if (weekRecords == null) {
                    weekRecords = RecordManager.getInstance(getActivity()).loadAllRecordList(selectedPeriod);
                }
                records = weekRecords;
                break;

            case 2:
                if (monthRecords == null) {
                    monthRecords = RecordManager.getInstance(getActivity()).loadAllRecordList(selectedPeriod);
                }
                records = monthRecords;

                break;
        }
    }
}
