package com.evdevio.database

import kotlin.Long
import kotlin.String

/**
 * A row of yearDataLocal; the list columns and directions hold JSON text.
 */
public data class YearDataLocal(
  public val id: String,
  public val eventId: String,
  public val year: Long,
  public val stageList: String,
  public val tagColorList: String,
  public val dateList: String,
  public val mapUrl: String?,
  public val directions: String?,
  public val faqList: String,
  public val timeZoneId: String,
  public val version: Long,
  public val about: String,
  public val additionalContentList: String,
  public val isForcedSingleStageView: Long,
  public val sponsorImageUrl: String?,
  public val sponsorClickUrl: String?,
)
