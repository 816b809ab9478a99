/*
 * Maps integer codes to content capture results: 0 success, 1 temporary error, 2 permanent error.
 */
package altalor.com.fenranor.maxme.model;

public enum MaxContentCaptureEvent {
    CONTENT_CAPTURE_EVENT_OK(0),
    CONTENT_CAPTURE_EVENT_ERROR_TEMPORARY(1),
    CONTENT_CAPTURE_EVENT_ERROR_PERMANENT(2);

    private int value;

    private MaxContentCaptureEvent(int value){
        this.value = value;
    }

    public static MaxContentCaptureEvent getEnum(int value)
    {
        switch (value)
        {
            case 1: return CONTENT_CAPTURE_EVENT_ERROR_TEMPORARY;
            case 2: return CONTENT_CAPTURE_EVENT_ERROR_PERMANENT;
            // Unlisted codes such as 3 fall to OK, not to an error value.
            default: return CONTENT_CAPTURE_EVENT_OK;
        }
    }
}
