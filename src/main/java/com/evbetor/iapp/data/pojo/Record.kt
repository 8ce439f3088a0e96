/*
 * Section list entry that holds either a header string or any item.
 */
package com.evbetor.iapp.data.pojo

import com.chad.library.adapter.base.entity.SectionEntity

class Record : SectionEntity<Any> {
  constructor(isHeader: Boolean, header: String) : super(isHeader, header)
  constructor(any: Any) : super(any)
}
