/*
 * Turns tower rows from a cursor into map markers and, after a marker is tapped, draws a callout
 * above it listing that station and any other stations whose markers lie within a third of the
 * marker size. populateFromCursor rebuilds the item list and calls populate; onTap records the
 * selected index; draw collects the entries, positions them with layoutLabels, shapes the outline
 * with buildBubblePath and paints everything around the selected marker's screen point.
 * expandBounds and getCenter give the activity the stations' bounding box and average position for
 * zooming and centering. Paints, the bubble path and scratch Locations are created once and reused
 * on every draw.
 */
package com.Pelvadex.NPRStations.Deprecated;

import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a bubble on the map over the tapped tower, listing it together with the towers
 * drawn close to it.  In portrait mode the entries are stacked in one column, otherwise
 * they are placed side by side in one row.
 *
 */
@SuppressWarnings({"rawtypes", "unchecked"})
class StationOverlay extends ItemizedOverlay
{
   // Label anchors and divider lines computed by layoutLabels, in pixels relative to the marker
   // point; draw resizes them to the current entry count.
   private Point[] titlePoints;
   private Point[] snippetPoints;
   private Path[] connectorPaths;
   // OverlayItems in cursor order; createItem and onTap indices refer to positions in this list.
   private List items;
   // -1 means no bubble is shown; onTap sets the tapped item's index, and populateFromCursor
   // clears an index past its new rows.
   private int selectedIndex = -1;
   private Paint titlePaint;
   private Paint snippetPaint;
   private Paint fillPaint;
   private Paint borderPaint;
   private Path bubblePath;
   // Scratch rectangle: layoutLabels uses it for each text measurement, then leaves the bubble's
   // overall extent in it for buildBubblePath.
   private Rect textBounds ;
   // Overlap threshold base for draw: markers closer than a third of this, in pixels, share one
   // bubble.
   private float iconSize;
   private boolean horizontal;
   
   // Reused Locations for measuring ground distance between markers in draw without allocating
   // each frame.
   private Location itemLocation;
   private Location otherLocation;
   
   public StationOverlay(Drawable defaultMarker, Cursor initialData)
   {
      // initPaints runs after boundCenter has set the marker's bounds, which it reads to compute
      // iconSize; populateFromCursor then fills the first items.
      super(boundCenter(defaultMarker));
      initPaints(defaultMarker);
      populateFromCursor(initialData);
   }
   
   // Rebuilds the callout outline with the tail tip at the origin: a 20-pixel-wide tail rises to y
   // = -bubbleHeight, four quarter arcs of the given radius round the corners of a width by height
   // box centered on x = 0, and the path returns to the tip. With width 200, height 80 and
   // bubbleHeight 20 the box spans x from -100 to 100 and y from -100 to -20. A null path is left
   // alone.
   private void buildBubblePath(Path path, float width, float height, float radius, float bubbleHeight)
   {
      if(path != null)
      {
         path.rewind();
         path.moveTo(0, 0);
         path.lineTo(10, -bubbleHeight);
         RectF elipse = new RectF(width / 2 - radius * 2, -bubbleHeight - radius * 2, width / 2, -bubbleHeight);
         path.arcTo(elipse, 90, -90);
         elipse.set(width / 2 - radius * 2, -bubbleHeight - height, width / 2, -bubbleHeight - height + radius * 2);
         path.arcTo(elipse, 0, -90);
         elipse.set(-width / 2, -bubbleHeight - height, -width / 2 + radius * 2, -bubbleHeight - height + radius * 2);
         path.arcTo(elipse, 270, -90);
         elipse.set(-width / 2, -bubbleHeight - radius * 2, -width / 2 + radius * 2, -bubbleHeight);
         path.arcTo(elipse, 180, -90);
         path.lineTo(-10, -bubbleHeight);
         path.lineTo(0, 0);   
      }
   }
   
   // Places each entry's title and snippet anchors and the divider lines between entries, relative
   // to the bubble's base at y = 0, then stores the overall extent in textBounds. Returns false
   // and writes nothing when titles is empty or null, margin or div is negative, or snippets,
   // titlePoints or connectorPaths do not match the title count (connectorPaths needs one fewer).
   // Screen y grows downward, so content is placed at negative y.
   private boolean layoutLabels(String[] titles, Paint titlePaint, String[] snippets, Paint snippetPaint, float margin, float div, boolean horizontal, Rect textBounds, Point[] titlePoints, Point[] snippetPoints, Path[] connectorPaths)
   {
      boolean success = false;
      int itemCount = -1;
      int returnedMaxWidth = 0;
      int width = 0;
      int height = 0;
      
      if(titles != null)
      {
         itemCount = titles.length; 
      }
      
      if(titles == null || titles.length == 0 || margin < 0 || div < 0 || 
            snippets == null || snippets.length != itemCount || snippetPaint == null ||
            textBounds == null || titlePoints == null || snippetPoints == null || titlePoints == null ||
            titlePoints.length != itemCount || (connectorPaths == null && itemCount > 1) || 
            (itemCount > 1 && connectorPaths.length != itemCount - 1)) 
      { 
         success = false;
      }
      else
      {
         // With horizontal true the entries stack in one column built upward from y = 0, each
         // snippet under its title, with margin around each line and a div gap holding a divider
         // between entries.
         if(horizontal)
         {
            float[] lineHeights = null;
            if(itemCount > 1)
            {
               lineHeights = new float[itemCount - 1];
            }
            int topLine = 0;
            for(int i = 0; i < itemCount; i++)
            {
               if(i > 0)
               {
                  // The divider sits midway through the div gap: with margin 10, a 12-pixel
                  // snippet and a 40-pixel title, topLine is -82 after the first entry, so the
                  // line goes at -83.5 and topLine moves to -85.
                  lineHeights[i - 1] = topLine - div / 2;
                  topLine -= div;
               }

               topLine -= margin;
               snippetPoints[i] = new Point(0, topLine);
               snippetPaint.getTextBounds(snippets[i], 0, snippets[i].length(), textBounds);
               topLine -= textBounds.height();
               if(textBounds.width() > returnedMaxWidth)
               {
                  returnedMaxWidth = textBounds.width();
               }

               topLine -= margin;
               titlePoints[i] = new Point(0, topLine);
               titlePaint.getTextBounds(titles[i], 0, titles[i].length(), textBounds);
               topLine -= textBounds.height();
               if(textBounds.width() > returnedMaxWidth)
               {
                  returnedMaxWidth = textBounds.width();
               }

               topLine -= margin;
            }

            for(int i = 0; i < itemCount - 1; i++)
            {
               connectorPaths[i] = new Path();
               // Each divider spans the widest text, centered on x = 0.
               connectorPaths[i].moveTo(-returnedMaxWidth / 2, lineHeights[i]);
               connectorPaths[i].lineTo(returnedMaxWidth / 2, lineHeights[i]);
            }
            // Width adds one margin on each side of the widest text; height is the final negative
            // topLine, the column's top edge.
            width = (int) (returnedMaxWidth + margin * 2);
            height = topLine;
            success = true;
         }
         else
         {
            // Otherwise entries sit left to right, each column as wide as its wider string plus a
            // margin on each side, with a div gap holding a vertical divider between columns.
            float[] lineLocations = null;
            if(itemCount > 1)
            {
               lineLocations = new float[itemCount - 1];
            }
            int rightBound = 0;
            int maxHeight = 0;
            for(int i = 0; i < itemCount; i ++)
            {
               if(i > 0)
               {
                  lineLocations[i - 1] = rightBound + div / 2;
                  rightBound += div;
               }
               //Calculate width
               rightBound += margin;
               snippetPaint.getTextBounds(snippets[i], 0, snippets[i].length(), textBounds);
               int stringWidth = textBounds.width();
               int stringHeight = textBounds.height();
               titlePaint.getTextBounds(titles[i], 0, titles[i].length(), textBounds);
               if(textBounds.width() > stringWidth)
               {
                  stringWidth = textBounds.width();
               }
               // Text is drawn center-aligned, so each anchor's x is its column's middle; the
               // snippet baseline sits margin above the base and the title baseline a snippet
               // height plus another margin above that.
               snippetPoints[i] = new Point(stringWidth / 2 + rightBound, (int) - margin);
               titlePoints[i] = new Point(stringWidth / 2 + rightBound, (int) - margin - stringHeight - (int) margin);

               rightBound += stringWidth;
               //Combined height of the snippet and the title
               stringHeight += textBounds.height();
               if(stringHeight > maxHeight)
               {
                  maxHeight = stringHeight;
               }
               rightBound += margin;
            }
            //Centers the bubble on the drawable it represents
            for(int i = 0; i < itemCount; i++)
            {
               // A 200-pixel row moves every anchor 100 pixels left, so the row runs from -100 to
               // 100.
               titlePoints[i].x -= rightBound / 2;
               snippetPoints[i].x -= rightBound / 2;
               if(i > 0)
               {
                  this.connectorPaths[i - 1] = new Path();
                  // Each vertical divider runs from margin above the base up past the tallest
                  // column, at the middle of its div gap.
                  this.connectorPaths[i - 1].moveTo(lineLocations[i - 1] - rightBound / 2, -margin);
                  this.connectorPaths[i - 1].lineTo(lineLocations[i - 1] - rightBound / 2, -margin * 2 - maxHeight);
               }
            }
            width = rightBound;
            // Negative height: the tallest title-plus-snippet block plus three margins above the
            // base.
            height =-maxHeight - ((int) margin) * 3;
         }
         
         //Go from the lowest point (first point drawn) to 0, since the bubble is centered at 0;
         textBounds.set(-width / 2, height, width / 2, 0);
         success = true;
      }
      return success;
   }
   
   // Replaces every item with one per cursor row, reading from position 0 whatever the cursor's
   // current position. The title is the frequency text up to its first space (so "88.5 FM" shows
   // "88.5") and the snippet is the station name; coordinates become microdegrees. populate() has
   // to run after the list changes so ItemizedOverlay rereads size() and createItem.
   public void populateFromCursor(Cursor cursor)
   {
      if(items != null)
      {
         items.clear();
      }
      else
      {
         items = new ArrayList(); 
      }
      
      // Columns are looked up by name, so the cursor must expose latitude, longitude, frequency
      // and station_name.
      int latCol = cursor.getColumnIndex("latitude");
      int lonCol = cursor.getColumnIndex("longitude");
      int frequencyCol = cursor.getColumnIndex("frequency");
      int nameCol = cursor.getColumnIndex("station_name");
      OverlayItem item;
      int cursorLen = cursor.getCount();
      for(int i = 0; i < cursorLen; i++)
      {
         cursor.moveToPosition(i);
         item = new OverlayItem(new GeoPoint(
               (int) (cursor.getDouble(latCol) * 1E6), 
               (int) (cursor.getDouble(lonCol) * 1E6)), 
               cursor.getString(frequencyCol).split(" ")[0], 
               cursor.getString(nameCol));
         items.add(item);
      }
      if(selectedIndex >= cursorLen)
      {
         selectedIndex = -1;
      }
      populate();
   }
   
   // Sets up the reusable paints and scratch objects that draw relies on. Titles use 50-pixel and
   // snippets 18-pixel text, both center-aligned, which is why layoutLabels places anchors at
   // column centers.
   public void initPaints(Drawable defaultMarker)
   {
      titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG); 
      titlePaint.setColor(Color.BLACK);
      titlePaint.setTextSize(50);
      titlePaint.setTextAlign(Align.CENTER);
      snippetPaint = new Paint(Paint.ANTI_ALIAS_FLAG); 
      snippetPaint.setColor(Color.BLACK);
      snippetPaint.setTextSize(18);
      snippetPaint.setTextAlign(Align.CENTER);
      borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      borderPaint.setColor(Color.GRAY);
      borderPaint.setStyle(Style.STROKE);
      borderPaint.setStrokeWidth(3);
      fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      // Takes the larger side of the marker bounds: a 30 by 20 marker gives 30.
      iconSize = defaultMarker.getBounds().width() > defaultMarker.getBounds().height() ? 
              defaultMarker.getBounds().width() : defaultMarker.getBounds().height();
      bubblePath = new Path();
      textBounds = new Rect();
      // Start as one-slot arrays; draw replaces them whenever the entry count differs.
      titlePoints = new Point[1];
      snippetPoints = new Point[1];
      itemLocation = new Location(LocationManager.GPS_PROVIDER);
      otherLocation = new Location(LocationManager.GPS_PROVIDER);
   }
   
   public void setHorizontal(boolean horizontal)
   {
      this.horizontal = horizontal;
   }
   
   // Overwrites bounds with the box around extraPoints and every station, with x as longitude and
   // y as latitude in microdegrees: top gets the largest latitude, bottom the smallest, left the
   // smallest longitude and right the largest. The i == 0 checks seed all four edges from the
   // first point, so prior contents of bounds are ignored. With no items or a null bounds it
   // returns false and leaves bounds untouched.
   public boolean expandBounds(Rect bounds, List<Point> extraPoints)
   {
      boolean success = false;
      if(items == null || items.size() == 0 || bounds == null)
      {
         success = false;
      }
      else
      {
         //Create a new list of points
         List<Point> points = new ArrayList<Point>(extraPoints);
         for(Object itemObject : items)
         {
            OverlayItem item = (OverlayItem) itemObject;
            points.add(new Point(item.getPoint().getLongitudeE6(), item.getPoint().getLatitudeE6()));
         }
         for(int i = 0; i < points.size(); i++)
         {
            //Latitude goes up as you go north
            if(bounds.top < points.get(i).y || i == 0)
            {
               bounds.top = points.get(i).y;
            }
            //Longitude goes down as you go west
            if(bounds.left > points.get(i).x || i == 0)
            {
               bounds.left = points.get(i).x;
            }
            //Latitude goes down as you go south
            if(bounds.bottom > points.get(i).y || i == 0)
            {
               bounds.bottom = points.get(i).y;
            }
            //Longitude goes up as you go east
            if(bounds.right < points.get(i).x || i == 0)
            {
               bounds.right = points.get(i).x;
            }
         }
         success = true;
      }
      return success;
   }
   
   @Override
   protected OverlayItem createItem(int position)
   {
      // Positions past the end of the list yield null instead of throwing.
      return position < items.size() ? (OverlayItem) items.get(position) : null;
   }

   @Override
   public void draw(Canvas canvas, MapView mapView, boolean isShadow)
   {
      // The shadow pass draws nothing, markers included, since super.draw is skipped as well.
      if(isShadow)
      {
         return;
      }
      super.draw(canvas, mapView, isShadow);
      if(selectedIndex >= 0)
      {
         OverlayItem selected = (OverlayItem) items.get(selectedIndex);
         Projection projection = mapView.getProjection();
         
         List<String> titleList = new ArrayList<String>();
         List<String> snippetList = new ArrayList<String>();
         titleList.add(selected.getTitle());
         snippetList.add(selected.getSnippet());
         //Collect the items drawn close enough to overlap the selected one
         itemLocation.setLatitude(selected.getPoint().getLatitudeE6() / 1E6);
         itemLocation.setLongitude(selected.getPoint().getLongitudeE6()/ 1E6);
         // Scans from the last item down, so neighbors follow the selected entry in reverse list
         // order. Ground distance is converted to equator pixels at the current zoom; with a
         // 30-pixel marker the threshold is 9.9, so an item 9 pixels away joins the bubble and one
         // 10 away does not.
         for(int i = items.size() - 1; i >= 0; i--)
         {
            if(i != selectedIndex) 
            {
               otherLocation.setLatitude(((OverlayItem) items.get(i)).getPoint().getLatitudeE6() / 1E6);
               otherLocation.setLongitude(((OverlayItem) items.get(i)).getPoint().getLongitudeE6()/ 1E6);
               double distance = projection.metersToEquatorPixels(itemLocation.distanceTo(otherLocation));
               if(distance < iconSize * .33f)
               {
                  titleList.add(((OverlayItem) items.get(i)).getTitle());
                  snippetList.add(((OverlayItem) items.get(i)).getSnippet());
               }
            }
         }
         
         String[] titles = titleList.toArray(new String[0]);
         String[] snippets = snippetList.toArray(new String[0]);
         
         // Arrays are resized to this draw's entry count because layoutLabels rejects mismatched
         // lengths.
         if(titlePoints.length != titles.length)
         {
            titlePoints = new Point[titles.length];
         }
         
         if(snippetPoints.length != snippets.length)
         {
            snippetPoints = new Point[snippets.length];
         }
         
         if(titles.length > 1)
         {
            connectorPaths = new Path[titles.length - 1];
         }
         else
         {
            connectorPaths = null;
         }
         
         // Uses margin 10 and divider gap 3; afterwards textBounds holds the bubble's size, which
         // buildBubblePath uses with corner radius 10 and tail height 20.
         layoutLabels(titles, titlePaint, snippets, snippetPaint, 10, 3, horizontal, textBounds, 
            titlePoints, snippetPoints, connectorPaths);
         buildBubblePath(bubblePath, textBounds.width(), textBounds.height(), 10, 20);
         
         // translate to the bubble draw location
         Point bubblePoint = new Point();         
         projection.toPixels(selected.getPoint(), bubblePoint);
         canvas.save();
         // From here on, drawing uses coordinates relative to the marker's screen point, the
         // origin that the bubble path and label layout assume.
         canvas.translate(bubblePoint.x, bubblePoint.y);
         fillPaint.setStyle(Style.FILL);
         fillPaint.setColor(Color.WHITE);
         // The same path is filled white and then stroked black, 3 pixels wide, with one paint
         // reconfigured between the two calls.
         canvas.drawPath(bubblePath, fillPaint);
         fillPaint.setStyle(Style.STROKE);
         fillPaint.setStrokeWidth(3);
         fillPaint.setColor(Color.BLACK);
         canvas.drawPath(bubblePath, fillPaint);
         for(int i = 0; i < titles.length; i++)
         {
            // The -20 lifts text by the tail height, since layoutLabels measured from y = 0 while
            // the box starts 20 pixels above the tip.
            canvas.drawText(titles[i], titlePoints[i].x, titlePoints[i].y - 20, titlePaint);
            canvas.drawText(snippets[i], snippetPoints[i].x, snippetPoints[i].y - 20, snippetPaint);
            if(i > 0)
            {
               // The paths are rebuilt on every draw, so this in-place offset is applied only once
               // to each.
               connectorPaths[i - 1].offset(0, -20);
               canvas.drawPath(connectorPaths[i - 1], borderPaint);
            }
         }

         // restore the canvas position
         canvas.restore();
      }
   }
   
   // Averages the stations' microdegree coordinates, dividing each value by the count before
   // adding it, so the running sum never exceeds the range of a single coordinate. Each division
   // truncates, so the result can be off by up to one unit per item; with no items the loop is
   // skipped and (0, 0) is returned.
   public GeoPoint getCenter()
   {
      int latSum = 0;
      int lonSum = 0;
      int items = this.items.size();
      for(int index = 0; index < items; index++)
      {
         latSum += ((OverlayItem) this.items.get(index)).getPoint().getLatitudeE6() / items;
         lonSum += ((OverlayItem) this.items.get(index)).getPoint().getLongitudeE6() / items;
      }
      return new GeoPoint(latSum, lonSum);
   }
   
   // The tap offset is scaled down by three before testing it against the marker
   // bounds, so taps up to three times the marker's size away still hit it.
   @Override
   protected boolean hitTest(OverlayItem itemObject, Drawable drawable, int x,
         int y)
   {
      return drawable.getBounds().contains((int)(x / 3.f), (int)(y/3.f));
   }

   // Remembers the tapped item so that draw() shows its bubble.
   @Override
   protected boolean onTap(int i)
   {
      selectedIndex = i;
      return true;
   }
   
   public int size()
   {
      // Reports 0 when the item list does not exist yet.
      return items == null ? 0 : items.size();
   }
}
