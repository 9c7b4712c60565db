package com.torbedor.iReader.JNI.ui;

/**
 * What the reading engine hands the info bar painter to show for the current page. The painter
 * in this program draws nothing, so no field of it is read here.
 */
public class JNIInformation {
}
