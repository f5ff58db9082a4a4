/*
 * Checked exception carrying no message or cause; only its type conveys meaning.
 */
package zte.com.cn.camera.exception;

public class CameraDisabledException extends Exception {
}
