package com.alreno.photoscannerpdftrial.ForDimensions;

public class Segment {
    public Vec2 s,e, direction;
    public float length;

    //----------------------------------------------------------------------------------------------------
    public Segment(Segment segment){
        s=new Vec2(segment.s);
        e=new Vec2(segment.e);
        direction = new Vec2(segment.direction);
        length = segment.length;
    }
    //----------------------------------------------------------------------------------------------------
    public Segment(Vec2 v0, Vec2 v1)
    {
        // In a constructor s and e start null, so the first branch always runs.
        if(s==null) s=new Vec2(v0);
        else s.copyFrom(v0);

        if(e==null) e=new Vec2(v1);
        else e.copyFrom(v1);

        // direction becomes the unit vector from s to e; length keeps its magnitude.
        direction=e.difference(s);
        length=direction.normalizeLength();
    }
    //----------------------------------------------------------------------------------------------------

    public static boolean isParallel(Segment s1, Segment s2){
        // Both directions are unit vectors, so this is the cosine of their angle. The absolute value
        // treats opposite directions as parallel too.
        float Cos = s1.direction.dotProduct(s2.direction);
        boolean isParallel = Math.abs(Cos) > 0.9397f; // cos(20) == 0.9397
        return isParallel;
    }
}
