/*
 * Turns a mediation waterfall report into custom tracking properties. Each failed, successful and
 * unused adapter becomes a WaterfallNetwork, and these are grouped into a WaterfallResult. That
 * result is wrapped in a WaterfallTrackingService, whose trackProperties output becomes
 * CustomTrackingProperties. Overloads of mapToWaterfallNetwork choose the mapping by report type.
 */
package com.drabenex.xads.xmediator.tracking

import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.ads.core.space.domain.tracking.waterfall.WaterfallError
import com.drabenex.ads.core.space.domain.tracking.waterfall.WaterfallErrorName
import com.drabenex.ads.core.space.domain.tracking.waterfall.WaterfallNetwork
import com.drabenex.ads.core.space.domain.tracking.waterfall.WaterfallResult
import com.drabenex.ads.core.space.domain.tracking.waterfall.WaterfallTrackingService
import com.drabenex.xads.xmediator.utils.AdapterClassnameMapper
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdapterInformation
import com.drabenex.xmediator.core.domain.waterfall.entities.result.FailureReport
import com.drabenex.xmediator.core.domain.waterfall.entities.result.SuccessReport
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallReport

internal class WaterfallReportMapper {

    fun mapToCustomProperties(waterfallReport: WaterfallReport): CustomTrackingProperties {
        return createWaterfallTrackingService(waterfallReport).trackProperties().let {
            CustomTrackingProperties.from(it)
        }
    }

    private fun createWaterfallTrackingService(waterfallReport: WaterfallReport): WaterfallTrackingService {
        // Failures and unused adapters keep their list order. Success is null when the report has
        // no winning adapter.
        return WaterfallResult(
            failure = waterfallReport.failures.map { mapToWaterfallNetwork(it) },
            success = waterfallReport.success?.let { mapToWaterfallNetwork(it) },
            notCalled = waterfallReport.unused.map { mapToWaterfallNetwork(it) }
        ).let {
            WaterfallTrackingService(it)
        }
    }

    /**
     * Latency is converted to seconds, so 1500 ms becomes 1.5. The ecpm is narrowed to Float, and
     * a success never carries an error.
     */
    private fun mapToWaterfallNetwork(report: SuccessReport) = WaterfallNetwork(
        name = report.information.name,
        family = AdapterClassnameMapper.mapClassname(report.information.classname),
        identifier = report.information.classname,
        latency = report.latency.inSeconds(),
        ecpm = report.information.ecpm.toFloat(),
        error = null
    )

    private fun mapToWaterfallNetwork(report: FailureReport) = WaterfallNetwork(
        name = report.information.name,
        family = AdapterClassnameMapper.mapClassname(report.information.classname),
        identifier = report.information.classname,
        latency = report.latency.inSeconds(),
        ecpm = report.information.ecpm.toFloat(),
        error = report.adapterLoadError.toWaterfallError()
    )

    /**
     * Unused adapters were never called, so latency is fixed at 0.0. Unlike the other overloads,
     * family is not derived from the classname.
     */
    private fun mapToWaterfallNetwork(report: AdapterInformation) = WaterfallNetwork(
        name = report.name,
        family = "",
        identifier = report.classname,
        latency = 0.0,
        ecpm = report.ecpm.toFloat(),
        error = null
    )

    /**
     * Only RequestFailed passes its adapterCode and errorName on. The other cases record just the
     * error category.
     */
    private fun AdapterLoadError.toWaterfallError() = when (this) {
        is AdapterLoadError.InvalidClassname ->
            WaterfallError(WaterfallErrorName.CLASSNAME)
        is AdapterLoadError.InvalidConfiguration ->
            WaterfallError(WaterfallErrorName.CONFIGURATION)
        is AdapterLoadError.Initialization ->
            WaterfallError(WaterfallErrorName.INITIALIZATION)
        is AdapterLoadError.Timeout ->
            WaterfallError(WaterfallErrorName.TIMEOUT)
        is AdapterLoadError.RequestFailed ->
            WaterfallError(WaterfallErrorName.NETWORK, adapterCode, errorName)
    }
}
