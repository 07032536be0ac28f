package com.fsn.cauly;

import com.fsn.cauly.blackdragoncore.utils.FileUtils;

/**
 * The facade's name for the core's FileUtils.
 */
class BDFileUtil extends FileUtils
{
}
