/*
 * Reports a chosen setting value together with its row position in the list.
 */
package com.fenranor.sdk.ui.dialog.setting

interface IClickDelegate {

  fun onClick(value: Int,position:Int)

}
