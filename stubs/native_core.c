/*
 * Stand-in for the native core's two libraries, libanylineCore.so and libopencv_java3_al.so,
 * which ship with the SDK and are not served here. The build compiles this file with the
 * machine's cc into both, so that System.loadLibrary finds them; they hold no core code.
 * See README.md, "Stand-ins".
 */

int JNI_OnLoad(void *vm, void *reserved)
{
    (void) vm;
    (void) reserved;
    return 0x00010006; /* JNI_VERSION_1_6 */
}
