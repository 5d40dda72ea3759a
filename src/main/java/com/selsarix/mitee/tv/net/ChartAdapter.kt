/*
 * A RecyclerView adapter that shows one line chart per NetworkChartData item. Each row shows the
 * item's title, shows or hides a bottom group, and draws the item's data set with fixed y bounds.
 * setData replaces the whole list, and getData exposes that same backing list.
 */
package com.selsarix.mitee.tv.net

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.selsarix.miitee.util.UI
import com.selsarix.mitee.tv.R
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.LineData

class ChartAdapter : RecyclerView.Adapter<ChartAdapter.ChartViewHolder>() {
    private val chartData = mutableListOf<NetworkChartData>()

    /**
     * Null is ignored and keeps the old rows; an empty list clears them. Any change rebinds every
     * row.
     */
    fun setData(data: List<NetworkChartData>?) {
        data?.let {
            chartData.clear()
            chartData.addAll(it)
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int = chartData.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChartViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_net_detection, parent, false)
        return ChartViewHolder(view)
    }

    override fun onBindViewHolder(holder: ChartViewHolder, position: Int) {
        val item = chartData[position]
        holder.labelView.text = item.title
        holder.bottomGroup.visibility = if (item.showBottom) View.VISIBLE else View.GONE
        configureChart(holder.chart, item)
    }

    /**
     * Runs on every bind because holders are recycled, so each setting is reapplied rather than
     * carried over from a previous item.
     */
    private fun configureChart(chart: LineChart, item: NetworkChartData) {
        chart.description.isEnabled = false
        // Interaction
        chart.setTouchEnabled(false)
        chart.isDragEnabled = true
        chart.setScaleEnabled(false)
        chart.setDrawGridBackground(false)
        chart.setHighlightPerDragEnabled(false)
        chart.setPinchZoom(false)
        // Legend
        chart.legend.form = Legend.LegendForm.NONE

        // X axis
        chart.xAxis.apply {
            setDrawGridLines(false)
            setDrawAxisLine(false)
            setGranularityEnabled(true)
            position = XAxis.XAxisPosition.BOTTOM
            // The x axis starts at 1 in steps of 1 and hides its labels, so it only spaces the
            // points.
            setAxisMinimum(1f)
            setGranularity(1f)
            setLabelCount(9)
            setDrawLabels(false)
        }
        chart.setVisibleXRangeMaximum(10f)
        // Y axis
        chart.axisLeft.apply {
            setGridLineWidth(UI.dp(1f))
            setGridColor(Color.parseColor("#4dffffff"))
            // The y range is fixed per item; for example, min 0 and max 100 keep the scale
            // constant even if the data stays below 50.
            setAxisMaximum(item.max)
            setAxisMinimum(item.min)
            setGranularity(item.step)
            // With granularity disabled, the step is stored but does not limit label spacing.
            setGranularityEnabled(false)
            setTextColor(Color.parseColor("#80ffffff"))
            setDrawGridLines(true)
            setDrawAxisLine(false)
            setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART)
        }
        chart.axisRight.isEnabled = false
        chart.setNoDataText("")
        // A fresh LineData is built each bind. Both notify calls make the data and the chart
        // recompute bounds for the new set.
        chart.data = LineData(item.dataSet)
        (chart.data as LineData).notifyDataChanged()
        chart.notifyDataSetChanged()
    }

    /**
     * The three views are looked up once per holder and reused on every bind.
     */
    inner class ChartViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val labelView: TextView = itemView.findViewById(R.id.net_label_tv)
        val chart: LineChart = itemView.findViewById(R.id.net_chart)
        val bottomGroup: Group = itemView.findViewById(R.id.bottom_group)
    }

    /**
     * Returns the mutable backing list itself, so a later setData changes what an earlier caller
     * holds.
     */
    fun getData(): List<NetworkChartData> = chartData
}
