/*
 * Base holder of the lens facing; it is open so that a camera back end can add what its API
 * reports.
 */
package io.anyline2.camera

/**
 * What is known of the camera in use: which way its lens faces.
 */
open class CameraFeatures(val lensFacing: LensFacing) {

    enum class LensFacing {
        BACK, FRONT, EXTERNAL, TELE, UNDEFINED
    }
}
