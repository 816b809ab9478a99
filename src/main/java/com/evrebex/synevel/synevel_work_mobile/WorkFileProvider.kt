/*
 * Uses the library FileProvider unchanged; only the class name differs.
 */
package com.evrebex.synevel.synevel_work_mobile

import androidx.core.content.FileProvider

class WorkFileProvider : FileProvider() {

}
