package com.torbedor.iReader.JNI.ui;

/**
 * The area of the page the reading engine gives the info bar painter. The painter in this
 * program draws nothing, so no field of it is read here.
 */
public class JNIInformationbarArea {
}
