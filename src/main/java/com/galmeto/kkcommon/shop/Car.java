package com.galmeto.kkcommon.shop;

public class Car{
	public int id;
	public String name;
	public String thumb;
	public int type;
    public int status;
    public String url;

    @Override
    public boolean equals(Object o) {
        if(o instanceof Car){
            Car car = (Car)o;
            // Compares id, type, name and thumb only, ignoring status and url; a null name or
            // thumb matches only a null name or thumb.
            if(car.id == id && car.type == type && (name == null ? car.name == null : name.equals(car.name)) && (thumb == null ? car.thumb == null : thumb.equals(car.thumb))){
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "Car:[id=" + id + ",name=" + name + ",thumb=" + thumb + "]";
    }

    public enum MediaFormat {
        svga(1),
        mp4(2);

        private int value;

        MediaFormat(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
