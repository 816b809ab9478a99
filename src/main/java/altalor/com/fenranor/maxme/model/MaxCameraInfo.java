/*
 * Pairs a camera kind with an index; the nested enum turns integer codes into kinds.
 */
package altalor.com.fenranor.maxme.model;

public class MaxCameraInfo {

    public enum MaxCameraType {
        UNKNOWN_DEVICE(-1),
        BACK_CAMERA(0),
        FRONT_FACING_CAMERA(1),
        EXTERNAL_CAMERA(2);
        private int value;

        private MaxCameraType(int value){
            this.value = value;
        }

        public static MaxCameraType getEnum(int value)
        {
            switch (value)
            {
                case -1: return UNKNOWN_DEVICE;
                case 0: return BACK_CAMERA;
                case 1: return FRONT_FACING_CAMERA;
                // Every code outside -1 to 1, e.g. 7, lands here, so unknown codes look like
                // external cameras.
                default: return EXTERNAL_CAMERA;//unknown MaxCameraType
            }
        }
    }

    public MaxCameraType type;
    public int index;
}
