package com.fsn.cauly;

/**
 * The facade's log: the tracker's Logger, which has exactly this API (writeLog, LogLevel).
 */
class Logger extends com.fsn.cauly.tracker.Logger
{
}
