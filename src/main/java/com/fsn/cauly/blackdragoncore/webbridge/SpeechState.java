/*
 * Package-private speech states; a new bridge starts at DEFAULT.
 */
package com.fsn.cauly.blackdragoncore.webbridge;

enum SpeechState{DEFAULT, READY, BEGIN_SPEECH, END_SPEECH}
