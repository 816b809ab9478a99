/*
 * Serializable holder of fps, speed and delay display strings, created only through its Builder
 * because the constructor is private.
 */
package com.evrebex.synevel.mobile.protocol.base;

import java.io.Serializable;

public class ViewBoardData implements Serializable {
    private String fpsText;
    private String speedText;
    private String delayText;

    public String getDelay() {
        return delayText;
    }

    public String getFps() {
        return fpsText;
    }

    public String getSpeed() {
        return speedText;
    }

    @Override
    public String toString() {
        return "ViewBoardData{" +
                "fpsText='" + fpsText + '\'' +
                ", speedText='" + speedText + '\'' +
                ", delayText='" + delayText + '\'' +
                '}';
    }

    /**
     * Each setter returns the builder for chaining; any field left unset stays null in the built
     * object, and toString then prints it as null.
     */
    public static class Builder {
        private String fpsText;
        private String speedText;
        private String delayText;

        public Builder() {

        }


        public ViewBoardData build() {
            return new ViewBoardData(fpsText, speedText, delayText);
        }

        public Builder setDelayText(String delayText) {
            this.delayText = delayText;
            return this;
        }

        public Builder setFpsText(String fpsText) {
            this.fpsText = fpsText;
            return this;
        }

        public Builder setSpeedText(String speedText) {
            this.speedText = speedText;
            return this;
        }
    }

    /**
     * Takes the three strings in fps, speed, delay order, which build must match since all
     * parameters share one type.
     */
    private ViewBoardData(String fpsText, String speedText, String delayText) {
        this.fpsText = fpsText;
        this.speedText = speedText;
        this.delayText = delayText;
    }
}
