/*
 * Runs a side-scrolling runner whose entities live in 15 parallel slot arrays: slot 0 is the
 * player, and slots 1 to 14 hold pedestals, pickups, hazards, markers and rings spawned ahead
 * along the terrain. The constructor sets tuning values and passes them once through
 * MainCanvas.echo. clearEntities empties every slot before a run, and restartRun puts the player
 * back on the course while keeping markers. Each frame, updateAll moves the other entities, then
 * moves the player from moveMode[0], slope and timers, resolves collisions and landings, and
 * finally spawns new entities; updateEffects and drawEntities then draw the result. The state
 * array and the ready, airborne, diving and bonusPending flags are static, so every instance
 * shares them, and the caller must assign terrain before restartRun or updateAll because nothing
 * here sets it.
 */
package fido;

import javax.microedition.lcdui.Graphics;

import calrarel.CalraRel;

public final class Runner
{

  /**
   * Runs when the class loads, so startVelX, startVelY, frameSequences and the shared state array
   * exist before the constructor's scaleConstants reads the velocity tables.
   */
  static
  {
    staticClinitSuperClone();
  }

  /*
  Constructor.
  */
  public Runner(PMIDlet m)
  {
    String[] stateNames = {"E_PARADO", "E_MOVIENDOSE", "E_FRENANDO", "E_AGACHADO", "E_SALTANDO", "E_GIRANDO", "E_HOSTION",
      "E_HUNDIENDOSE", "E_MUERTO", "E_DOBLESALTO"};
    // Basic properties
    xPos = new int[15];
    yPos = new int[15];
    swingStep = new int[15];
    frameIndex = new int[15];
    baseVelX = new int[15];
    baseVelY = new int[15];
    velX = new long[15];
    velY = new long[15];
    moveMode = new byte[15];
    type = new byte[15];
    // active marks a slot in use; spawnEntity only takes slots whose flag is false, and it never
    // takes slot 0.
    active = new boolean[15];
    hit = new boolean[15];
    // Advanced properties
    speedCap = 10240*4;                                                                    // 40960
    brakeLimit = 5120*4;                                                                   // 20480
    gravity = 2048*4;                                                                      // 8192
    // Derived from the unscaled speedCap (40960 << 1 = 81920); scaleConstants later scales
    // swingLimit on its own instead of recomputing it.
    swingLimit = speedCap << 1;                                                             // 81920
    // Multiplication binds before the shifts: brakeLimit >> 12 is 5, 5*6 = 30, 30 >> 1 = 15 (the
    // sum 1..5), and 15 << 12 = 61440.
    tiltLimit = (brakeLimit >> 12)*((brakeLimit >> 12) + 1) >> 1 << 12;                     // 61440
    distanceTerm = 12288*5;                                                                // 61440
    // Sums the two terms before scaling (61440 + 61440); updateAll uses it as the drop height
    // above ground that turns a fall into a jump state.
    maxDistance = tiltLimit + distanceTerm;                                                 // 122880
    spinVelocity = 0;
    forwardBoost = 0;
    targetVelX = 0L;
    targetVelY = 0L;
    verticalSpeed = 0;
    impulse = 0;

    // Flags
    spinBoost = baseSpeed;
    tiltVelocity = 0;
    canSpin = true;
    hasSpun = false;
    wasAirborne = false;
    canAccelerate = true;

    maxHeading = 360;
    steering = false;
    tiltInput = 0;
    autoRotate = true;
    crashed = false;
    bounced = false;
    topLimit = 49152;
    boostStep = 2048*4;                                                                      // 8192
    maxDrop = 65536;
    decel = 1024;
    spinDecel = 640;
    // Taken from speedCap before scaleConstants runs (40960 >> 1 = 20480) and not rescaled
    // afterwards; updateAll divides the slope step times totalSpeed by it.
    halfDivisor = speedCap >> 1;
    insetLeft = 0;
    insetTop = 0;
    insetRight = 0;
    insetBottom = 0;

    // Status Flags
    combo = 0;
    lives = 9;
    needsScaling = true;

    headingOffset = 35/1;
    // heading is still 0 here, so displayHeading starts at 35; updateAll recomputes it each frame
    // and wraps it into 0..359.
    displayHeading = heading + headingOffset;
    invincible = false;
    anchorInset = true;
    landingThreshold = 2048;
    idleTimer = 15;
    spawnIntervalBase = 100;
    // nextSpawnScore is compared against GameScreen2.cameraX, so the first spawn pattern appears
    // once the camera passes 100.
    nextSpawnScore = spawnIntervalBase;
    // Countdown in frames between obstacle pedestals; after each spawn it is reloaded with a
    // random value from 60 to 90.
    obstacleInterval = 15+15+15+15;
    obstacleTimer = obstacleInterval;

    dropOffset = 24576;
    pendingReset = false;
    effects = new EffectManager();

    // needsScaling is set true just above, so scaling always happens once per construction.
    // Because startVelX, startVelY and accel are static, each new Runner passes the shared values
    // through echo again.
    if(needsScaling)
    {
      needsScaling = false;
      scaleConstants();
    }
  }
  //------------------------------------------------------------------------
  /*
  this the helper method called in costructor
  */
  private final void scaleConstants()
  {
    // Replaces each tuning value with its MainCanvas.echo result. Values derived earlier in the
    // constructor, such as maxDistance, are scaled independently rather than rebuilt from scaled
    // parts, and halfDivisor is left as it is.
    accel = MainCanvas.echo(accel);
    gravity = MainCanvas.echo(gravity);
    speedCap = MainCanvas.echo(speedCap);
    brakeLimit = MainCanvas.echo(brakeLimit);
    swingLimit = MainCanvas.echo(swingLimit);
    tiltLimit = MainCanvas.echo(tiltLimit);
    distanceTerm = MainCanvas.echo(distanceTerm);
    maxDistance = MainCanvas.echo(maxDistance);
    maxDrop = MainCanvas.echo(maxDrop);
    topLimit = MainCanvas.echo(topLimit);
    boostStep = MainCanvas.echo(boostStep);
    decel = MainCanvas.echo(decel);
    spinDecel = MainCanvas.echo(spinDecel);
    dropOffset = MainCanvas.echo(dropOffset);
    landingThreshold = MainCanvas.echo(landingThreshold);

    // Both start tables have 7 entries, one per entity type 0..6, so one loop bound covers both.
    for(int i = 0; i < startVelX.length; i++)
    {
      startVelX[i] = MainCanvas.echo(startVelX[i]);
      startVelY[i] = MainCanvas.echo(startVelY[i]);
    }
  }
  //------------------------------------------------------------------------
  public final void clearEntities(int bm)
  {
    // Resets all 15 slots, the player included. A type of -1 matches no type constant, so cleared
    // slots collide with nothing and are drawn by no branch.
    for(int i = 0; i < 15; i++)
    {
      xPos[i] = 0;
      yPos[i] = 0;
      velX[i] = 0L;
      velY[i] = 0L;
      swingStep[i] = 0;
      frameIndex[i] = 0;
      // state is static, so this also overwrites the player state seen by every other Runner.
      state[i] = E_SALTANDO;
      moveMode[i] = 0;
      type[i] = -1;
      active[i] = false;
      hit[i] = false;
    }

    // The player starts in the air with heading 315, with ready and airborne both true, so the
    // first ground contact goes through the landing check in updateAll.
    heading = 315;
    ready = true;
    airborne = true;
    // Only slot 0 becomes live; spawnEntity fills the rest later.
    type[0] = 0;
    active[0] = true;
    diving = false;
    // Restores the first pattern trigger, so spawning restarts relative to a camera at the start
    // of the course.
    nextSpawnScore = spawnIntervalBase;
  }
  //------------------------------------------------------------------------
  /*
    spawns an entity in the first free slot
    @return the index at which spawned, or -1 if no slot is free
    @param type=the  type of entity to be spawned
    @param x= initial x coord of entity
    @param y=initial y coord of entity
    @param stateValue = initial state given to a pedestal entity
  */
  private final int spawnEntity(int type, int x, int y, byte stateValue)
  {
    // Stays -1 unless a free slot is found, and that value is what callers test.
    int j = -1;

    try
    {
      // Scans from slot 1 upward and takes the lowest inactive slot, so the player's slot 0 is
      // never reused.
      for(int i = 1; i < 15; i++)
      {
        if(!active[i])
        {
          j = i;
          break;
        }
      }

      // When all 14 slots are in use, nothing is spawned and -1 is returned. The TYPE_CHK and
      // TYPE_RING spawns then skip their writes; collideEnemy throws on -1 and catches it.
      if(j != -1)
      {
        active[j] = true;
        xPos[j] = x;
        yPos[j] = y;
        // type indexes the 7-entry start tables, so only types 0..6 are valid here.
        velX[j] = startVelX[type];
        velY[j] = startVelY[type];
        baseVelX[j] = startVelX[type];
        baseVelY[j] = startVelY[type];
        swingStep[j] = 0;
        frameIndex[j] = 0;
        state[j] = E_PARADO;
        moveMode[j] = 0;
        this.type[j] = (byte)type;
        hit[j] = false;

        // For pedestals, state[j] holds the payload type rather than a movement state;
        // collideEnemy and drawEntities read it back as an entity type.
        if(type==TYPE_PEDESTAL)//if this is pedestal then
        {
          // Makes each pedestal's upward speed differ a little: y grows downward, so subtracting
          // lifts it.
          velY[j] -= PMIDlet.randomBetween(1, 4096);
          swingStep[j] = 0;
          state[j] = stateValue;

          // Picks the starting swing direction; updateAll flips between modes 3 and 4 as swingStep
          // reaches ±5.
          if(PMIDlet.randomBetween(0, 50) < 25)
            moveMode[j] = 3;
          else
            moveMode[j] = 4;
          return j;
        }
      }
      return j;
    }
    catch(RuntimeException e)
    {
      e.printStackTrace();
    }

    return j;
  }
  //------------------------------------------------------------------------
  public final void restartRun()
  {
    // Places the player 416*1024 (104 units) above the last ground height, the same distance below
    // ground that ends a run at the sinking check in updateAll.
    yPos[0] = groundY - 416*1024;
    state[0] = E_PARADO;
    crashed = false;
    velX[0] = MainCanvas.echo(16384);
    velY[0] = 0L;
    forwardBoost = 0;
    targetVelX = MainCanvas.echo(16384);
    targetVelY = 0L;
    totalSpeed = 0;
    verticalSpeed = 0;
    diving = false;
    bonusPending = false;
    // Aligns the body with the slope under terrain.cursor so that the first ground frame needs no
    // turning.
    heading = terrain.slopeAt(terrain.cursor);
    idleTimer = 15;

    // TYPE_CHK markers survive a restart, so progress markers already placed stay on the course.
    for(int i = 1; i < 15; i++)
      if(type[i] != TYPE_CHK)
        active[i] = false;

    // Clears the first 30 effect slots except those of effect type 4.
    for(int i = 0; i < 30; i++)
      if(effects.types[i] != 4)
        effects.active[i] = false;
  }
  //------------------------------------------------------------------------
  private int terrainHeightAt(int index, int segment)
  {
    // Works in whole units (>> 12) and interpolates linearly between the two ends of the segment.
    // Example: ends (0,100) and (10,120) with the entity at x 5 give dy = 5*20/10 = 10, and the
    // result is 110 << 12. The terrain calls may throw, and every caller catches this and keeps
    // its old value.
    int x0 = terrain.xAt(segment) >> 12;
    int y0 = terrain.yAt(segment) >> 12;
    int x1 = terrain.xAt(segment + 1) >> 12;
    int y1 = terrain.yAt(segment + 1) >> 12;
    // A zero-width segment would divide by zero, so terrain.unitLength in whole units is used as
    // the width instead.
    int dy = ((xPos[index] >> 12) - x0)*(y1 - y0)/(x1 - x0 != 0 ? x1 - x0 : terrain.unitLength >> 12);
    // The addition binds before the shift. A segment start at height 0 leaves groundY unchanged.
    if(y0 != 0)
      return y0 + dy << 12;
    else
      return groundY;
  }
  //------------------------------------------------------------------------
  private final void applyItemEffect(int i)
  {
    // Pickups only take effect while GameScreen2.state is 6; otherwise the item stays active.
    if(GameScreen2.state == 6)
    {

      active[i] = false;
      switch(type[i])
      {
        // Score rises by 200/8 = 25 and the level counter by one.
        case TYPE_WEAPON:
          GameScreen2.score += 200/8;
          GameScreen2.level++;
          break;
        case TYPE_COIN:
          MainCanvas.addSlot(88, -50, 88, 78, 25, PMIDlet.textResource.words[49], 0, (byte)17, true);
          GameScreen2.score += 50;
          GameScreen2.timer += 3;
          break;
        // Negative verticalSpeed sends the player up, since y grows downward. bonusPending then
        // freezes the other entities and draws effect 8 each airborne frame.
        case TYPE_TIME:
          verticalSpeed = -MainCanvas.echo(143360);
          targetVelX = MainCanvas.echo(10240*4);
          bonusPending = true;
          break;
        // A smaller lift with more forward speed than TYPE_TIME. Pedestal, plant, marker and ring
        // types have no case and are only removed and given the effect.
        case TYPE_STAR:
          verticalSpeed = -MainCanvas.echo(20480);
          targetVelX = MainCanvas.echo(102400);
          bonusPending = true;
          break;
      }
      effects.addEffect(xPos[i], yPos[i], 6);
    }
  }
  //------------------------------------------------------------------------
  private final boolean overlapsBox(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4)
  {
    // Each box is given by its center and its full width and height, and boxes overlap when the
    // center gap on both axes is within the summed halves. Example: centers 10 and 20 with widths
    // 8 and 12 give 4 + 6 = 10, which equals the gap, so touching edges count.
    int dx = Math.abs(x1 - x3);
    int dy = Math.abs(y1 - y3);
    if(dx <= (x2 >> 1) + (x4 >> 1) && dy <= (y2 >> 1) + (y4 >> 1))
      return true;
    else
      return false;
  }
  //------------------------------------------------------------------------
  private final boolean isWithinRadius(Graphics g, int i, int j, int k, int l, int radius)
  {
    int distSq;
    // Compares squared distance against the squared radius, which avoids a square root; the
    // inequality is strict, so a point exactly on the radius is outside.
    if((distSq = (i - k)*(i - k) + (j - l)*(j - l)) < radius*radius)
      return true;
    else
      return false;
  }
  //------------------------------------------------------------------------
  private final void hitGround(int i)
  {
    // Handles hitting a hazard. Unless the player is already in E_HOSTION, the player is thrown
    // upward by the jump speed with forward motion stopped, and gets a random backward push.
    effects.addEffect(xPos[i], yPos[i], 5);
    if(state[0] != E_HOSTION)
    {
      verticalSpeed = -startVelY[0];
      velX[0] = 0L;
      totalSpeed = 0;
      // randomBetween(7, 11) << 12 is scaled by echo and negated, so targetVelX points backward;
      // it then decays by spinDecel each airborne frame.
      targetVelX = -MainCanvas.echo(PMIDlet.randomBetween(3 + 4, 4 + 7) << 12);
      airborne = true;
      ready = true;
      // Lifts a player at or below ground 12288 above it, so that the next frame sees them
      // airborne instead of landing at once.
      if(yPos[0] > groundY - 1)
        yPos[0] = groundY - MainCanvas.echo(0 + 12288);
      // The slot index's parity picks the spin direction, so different hazards tumble the player
      // different ways; a dive keeps its current state.
      if(!diving)
      {
        if(i % 2 == 0)
          moveMode[0] = 4;
        else
          moveMode[0] = 3;
        setState(0, E_GIRANDO);
      }
    }
    // Guards against index -1, but effects.addEffect above has already read xPos[i] by this point.
    if(i != -1)
      active[i] = false;
  }
  //------------------------------------------------------------------------
  private final void collideEnemy(int i)
  {
    try
    {
      // The slot is freed first, so spawnEntity below may hand back this same slot for the
      // released item.
      active[i] = false;
      effects.addEffect(xPos[i], yPos[i], 7);
      // For a pedestal, state holds the payload: 1 is an empty pedestal with nothing to release.
      if(state[i] == 1)
        return;
      // Payload 4 is TYPE_PLANT, which acts as a hazard for the player.
      if(state[i] == 4)
      {
        hitGround(i);
      }
      else if(state[i] != 7 && state[i] != 8)
      {
        // Remaining payloads other than TYPE_TIME and TYPE_STAR are spawned as their own entity
        // with hit set, so updateAll lifts a weapon upward and drops the others.
        int j = spawnEntity(state[i], xPos[i], yPos[i], state[i]);
        hit[j] = true;
      }
      else
      {
        // TYPE_TIME and TYPE_STAR payloads are applied at once by retyping the freed slot.
        type[i] = state[i];
        applyItemEffect(i);
      }
    }
    catch(RuntimeException e)
    {
      e.printStackTrace();
    }
  }
  //------------------------------------------------------------------------
  /*
  Updates the player and every other active entity, handles collisions
  and landing, then spawns new entities ahead of the camera.

  @param g
  */
  public final void updateAll(Graphics g)
  {
    // Runs from slot 14 down to 0, so every other entity has moved before the player's collision
    // tests use their positions this frame.
    for(int i = 14; i > -1; i--)
    {
      if(active[i])
        if(type[i] == TYPE_PLAYER)
        {
          // Input from moveMode[0] is read only while GameScreen2.state is 6; physics below still
          // runs in other states.
          if(GameScreen2.state == 6)
          {
            byte input = moveMode[0];
            int speedLimit = topLimit;
            impulse = 0;

            // Applies a jump once on entering E_SALTANDO from the ground. Until the player is
            // airborne, ready stays false and the impulse repeats on each frame.
            if(state[0] == E_SALTANDO)
            {
              if(!ready)
              {
                if(airborne)
                  ready = true;
                if(autoRotate)
                  tiltInput = 8;

                // Scales the jump by tiltInput out of 8: autoRotate forces 8 for a full
                // startVelY[0] lift, and a tiltInput of 4 gives half.
                impulse = -(tiltInput*startVelY[0])/8;
                tiltInput = 0;
                effects.spawnEntity(xPos[0], yPos[0], 2);
              }

            }

            else if(state[0] == E_DOBLESALTO)
            {
              // A dive starts only near the top of the arc, with vertical speed under 9 whole
              // units either way and the heading within 45 degrees of 0; otherwise the state falls
              // back to E_SALTANDO.
              if(!diving)
                if(velY[0] >> 12 < 9L && velY[0] >> 12 > -9L && (heading > 315 || heading < 45))
                {

                  diving = true;
                  velY[0] = -(2*startVelY[0])/7;
                  // Seeds the dive's draw offset with twice the new upward speed; the airborne
                  // branch below integrates it with accel until offsetY turns positive.
                  effects.offsetX = (int)velY[0] << 1;
                  effects.offsetY = effects.offsetX;
                  effects.frameBase = 0;
                }
                else
                {
                  state[0] = E_SALTANDO;
                  diving = false;
                }
            }

            switch(input)
            {
              // velX >> 13 is 0 only for 0 <= velX < 8192, so a slow forward drift with no input
              // snaps to a stop.
              case 0:
                if(!ready && state[0] != E_AGACHADO && velX[0] >> 1 >> 12 == 0L)
                {
                  velX[0] = 0L;
                  if(state[0] != E_HOSTION)
                    setState(0, E_PARADO);
                }
                break;
              case 1:
                if(state[0] == E_PARADO || state[0] == E_MOVIENDOSE || state[0] == E_FRENANDO)
                  setState(0, E_AGACHADO);
                break;
              // Only switches the state. The jump impulse is applied on the next frame, because
              // the E_SALTANDO check runs before this switch.
              case 2:
                if(state[0] == E_AGACHADO)
                {
                  setState(0, E_SALTANDO);
                }
                break;
              case 3:
                if(state[0] == E_PARADO || state[0] == E_MOVIENDOSE || state[0] == E_FRENANDO)
                {
                  setState(0, E_MOVIENDOSE);
                  // On the ground, forward input adds boostStep until totalSpeed reaches topLimit.
                  if(totalSpeed < speedLimit)
                    forwardBoost += boostStep;
                }
                else if((state[0] == E_SALTANDO || state[0] == E_GIRANDO) && airborne)
                {
                  // With steering, spin builds by 3 a frame against the decay of 2 further down,
                  // so it grows by about 1 per frame (-1, -2, ...) up to -20. Without steering it
                  // jumps straight to -20.
                  tiltVelocity = steering ? tiltVelocity - 3 : -20;
                  if(tiltVelocity < -20)
                    tiltVelocity = -20;
                  if(!steering)
                  {
                    heading += tiltVelocity;
                    if(heading < 0)
                      heading += 360;
                    // tiltAccum counts degrees turned since entering E_GIRANDO; setState resets it
                    // on entry.
                    tiltAccum += tiltVelocity;
                    // a full turn scores a trick
                    if(tiltAccum < -340)
                    {
                      effects.spawnEntity(xPos[0], yPos[0], -100);
                      MainCanvas.addSlot(88, 258, 88, 174, 20, PMIDlet.textResource.words[60], 0xdddddd, (byte)16, false);
                      GameScreen2.spare++;
                      GameScreen2.score += 100;
                      tiltAccum = 0;
                    }
                  }
                  setState(0, E_GIRANDO);
                }
                break;
              // Braking removes half of boostStep per frame until totalSpeed reaches -topLimit.
              case 4:
                if(state[0] == E_MOVIENDOSE || state[0] == E_FRENANDO || state[0] == E_PARADO)
                {
                  setState(0, E_FRENANDO);
                  if(totalSpeed > -speedLimit)
                    forwardBoost -= boostStep >> 1;
                }
                else if((state[0] == E_SALTANDO || state[0] == E_GIRANDO) && airborne)
                {
                  tiltVelocity = steering ? tiltVelocity + 3 : 20;
                  if(tiltVelocity > 20)
                    tiltVelocity = 20;
                  if(!steering)
                  {
                    heading += tiltVelocity;
                    if(heading > 359)
                      heading -= 360;
                    tiltAccum += tiltVelocity;
                    if(tiltAccum > 340)
                    {
                      effects.spawnEntity(xPos[0], yPos[0], -100);
                      GameScreen2.spare++;
                      MainCanvas.addSlot(88, 258, 88, 174, 20, PMIDlet.textResource.words[61], 0xdddddd, (byte)16, false);
                      GameScreen2.score += 100;
                      tiltAccum = 0;
                    }
                  }
                  setState(0, E_GIRANDO);
                }
                break;
            }
          }
          int slope = terrain.slopeAt(terrain.cursor);
          // Maps the slope to a signed angle near horizontal: 30 gives -30 and 330 gives 30.
          int slopeAngle = slope < 90 ? -slope : 360 - slope;
          displayHeading = heading + headingOffset;
          if(displayHeading > 359)
            displayHeading -= 360;
          else if(displayHeading < 0)
            displayHeading += 360;
          try
          {
            // Ground physics: steeper slopes add more speed (accel*45/90 = accel/2 at 45 degrees),
            // and spinVelocity decays toward 0 by three times decel per frame.
            if(!airborne && state[0] != E_HOSTION)
            {
              if(canAccelerate && velY[0] < speedCap)
                verticalSpeed += accel*Math.abs(slopeAngle) / 90;
              if(velY[0] > -brakeLimit)
                verticalSpeed -= gravity;
              if(spinVelocity > 0)
                spinVelocity -= decel*3;
              else if(spinVelocity < 0)
                spinVelocity += decel*3;
              if(spinBoost > 0)
                spinBoost -= decel;
              else if(spinVelocity < 0)
                spinBoost += decel;
            }
            else
            {
              // A crashed player sinks slowly; otherwise accel builds fall speed while velY stays
              // under speedCap.
              if(state[0] == E_HOSTION)
                verticalSpeed += MainCanvas.echo(5);
              else if(velY[0] < speedCap)
                verticalSpeed += accel;
              // Set when the player leaves the ground without jumping; verticalSpeed is damped
              // once to 75 percent, so -8000 becomes -6000.
              if(bounced && state[0] != E_SALTANDO)
              {
                verticalSpeed = 75*verticalSpeed / 100;
                bounced = false;
              }
              if(diving)
              {
                effects.offsetY += effects.offsetX;
                effects.offsetX += accel;
                effects.frameBase++;
                // The dive offset first rises, then falls back as offsetX grows by accel; crossing
                // 0 ends the dive and awards a 150-point trick.
                if(effects.offsetY > 0)
                {
                  diving = false;
                  effects.offsetY = 0;
                  effects.offsetX = 0;
                  if(airborne)
                    setState(0, E_SALTANDO);
                  effects.spawnEntity(xPos[0], yPos[0], -150);
                  GameScreen2.spare++;
                  GameScreen2.score += 150;
                  MainCanvas.addSlot(88, 258, 88, 174, 20, PMIDlet.textResource.words[62], 0xdddddd, (byte)16, false);
                }
              }
              // While in a jump or knockback, horizontal push decays toward 0 by spinDecel per
              // frame.
              if(ready)
              {
                if(targetVelX > 0L)
                  targetVelX -= spinDecel;
                else if(targetVelX < 0L)
                  targetVelX += spinDecel;
                // More than three tricks in one airborne stretch sets bonusPending, which freezes
                // the other entities.
                if(GameScreen2.spare > 3)
                  bonusPending = true;
                if(bonusPending)
                  effects.addEffect(boxLeft, boxTop, 8);
              }
            }

            // Spin speed decays toward 0 by 2 per frame after the input handling above has added
            // to it.
            if(tiltVelocity > 0)
              tiltVelocity -= 1*2;
            else if(tiltVelocity < 0)
              tiltVelocity += 1*2;

            if(!ready)
            {
              if(forwardBoost > 0)
                forwardBoost -= decel << 1;
              else if(forwardBoost < 0)
                forwardBoost += decel << 1;
            }

            // Velocity is only rebuilt from the slope while grounded (ready false); in the air the
            // values kept from the last frame carry on.
            long stepX = 0L;
            long stepY = 0L;
            if(!ready)
            {
              // direction of travel along the current slope
              stepX = (terrain.cosOf(terrain.slopeAt(terrain.cursor), -1) << 12)*30 / 10000;
              // sinOf is negated because screen y grows downward.
              stepY = -((terrain.sinOf(terrain.slopeAt(terrain.cursor), -1) << 12)*30) / 10000;
              // Each grounded frame, the slope pushes spinVelocity by slopeAngle*4096/15 before
              // scaling, for example -8192 on a 30-degree downhill.
              int slopePush = MainCanvas.echo(slopeAngle*4096 / 15);
              // The push is added only while the speed is below swingLimit, so one push can carry
              // it past the limit.
              if(!canSpin)
                spinVelocity = 0;
              else if(Math.abs(spinVelocity) < swingLimit)
                spinVelocity += slopePush;
              spinBoost = 0;
              totalSpeed = spinVelocity + forwardBoost + baseSpeed + spinBoost;
              // Splits totalSpeed along the slope direction, normalised by halfDivisor.
              targetVelX = stepX*totalSpeed / halfDivisor;
              targetVelY = stepY*totalSpeed / halfDivisor;
            }
            // A jump first cancels any downward speed, so its height does not depend on how fast
            // the player was falling, and the result is capped at maxDrop upward.
            if(impulse != 0)
            {
              if(verticalSpeed > 0)
                verticalSpeed = 0;
              verticalSpeed += impulse;
              if(verticalSpeed < -maxDrop)
                verticalSpeed = -maxDrop;
            }
            // Horizontal velocity is the slope-driven target; vertical velocity adds the
            // accumulated verticalSpeed.
            velX[0] = targetVelX;
            velY[0] = targetVelY + verticalSpeed;

            // In steering mode, air rotation is applied here rather than in the input switch.
            if(steering && ready)
            {
              heading += tiltVelocity;
              if(heading < 0)
                heading += 360;
              else if(heading > 359)
                heading -= 360;
            }
            else
            if(!ready && state[0] != E_HOSTION)
            {
              // turn the body halfway towards the slope
              int groundAngle = terrain.slopeAt(terrain.cursor);
              // Angles within 90 degrees of horizontal become signed values; anything from 91 to
              // 269 becomes the marker 1000, which skips alignment.
              groundAngle = groundAngle < 91 ? -groundAngle : groundAngle > 269 ? 360 - groundAngle : 1000;
              int bodyAngle = heading < 91 ? -heading : heading > 269 ? 360 - heading : 1000;
              if(groundAngle != 1000 && bodyAngle != 1000)
              {
                // Turns the body halfway toward the ground each frame: on a 30-degree slope
                // (groundAngle -30) with heading 0, heading gains 15, then 7, and so on.
                heading += bodyAngle - groundAngle >> 1;
                if(heading > 359)
                  heading -= 360;
                else if(heading < 0)
                  heading += 360;
              }
            }
            // Positions advance only outside E_HOSTION; a crashed player instead sinks below
            // ground by a fixed amount each frame.
            if(state[0] != E_HOSTION)
            {
              xPos[0] = (int)(xPos[0] + velX[0]);
              yPos[0] = (int)(yPos[0] + velY[0]);
              // Moves terrain.cursor to the new x, so that slopeAt and terrainHeightAt below read
              // the segment under the player.
              terrain.moveCursor(xPos[0]);
              int screenX = (xPos[0] >> 12) - GameScreen2.cameraX;
              int screenY = (yPos[0] >> 12) - GameScreen2.cameraY;
              if(state[0] != E_HOSTION)
                effects.setPosition(screenX, screenY, displayHeading);
              int playerX = xPos[0];
              int playerY = yPos[0] + effects.offsetY - (EffectManager.layoutB[0] << 12 >> 1);
              // The board is a line segment centered on EffectManager.focusX/focusY; its angle
              // comes from focusFrame times 22, and its half-length comes from tbStartX.
              int angle = EffectManager.focusFrame*22;
              int halfX = terrain.cosOf(angle, -1)*(EffectManager.tbStartX >> 1 << 12) / 1000;
              int halfY = -(terrain.sinOf(angle, -1)*(EffectManager.tbStartX >> 1 << 12) / 1000);

              // boxLeft/boxTop and boxRight/boxBottom are the two ends of that segment, not the
              // corners of a rectangle.
              boxLeft = EffectManager.focusX - halfX;
              boxTop = EffectManager.focusY - halfY;
              boxRight = EffectManager.focusX + halfX;
              boxBottom = EffectManager.focusY + halfY;
              // The anchor is the focus point moved at right angles to the board, or the player
              // position while diving; it is the center of the player's hit box.
              anchorX = diving ? playerX : EffectManager.focusX + halfY;
              anchorY = diving ? playerY : EffectManager.focusY - halfX;
              // The inset points lie halfway along each half of the board and are used for the
              // landing-on-top test.
              if(anchorInset)
              {
                insetLeft = EffectManager.focusX - (halfX >> 1);
                insetTop = EffectManager.focusY - (halfY >> 1);
                insetRight = EffectManager.focusX + (halfX >> 1);
                insetBottom = EffectManager.focusY + (halfY >> 1);
              }
              if(state[0] != E_HOSTION)
                for(int k = 1; k < 15; k++)
                {
                  // Markers never collide with the player.
                  if(!active[k] || type[k] == TYPE_CHK)
                    continue;
                  byte kind = type[k];
                  int entityX = xPos[k] >> 12;
                  int entityY = yPos[k] >> 12;
                  byte playerWidth = EffectManager.layoutA[0];
                  // Rings are tested against a taller box, 1.5 times the player height instead of
                  // 0.75.
                  int playerHeight = type[k] == TYPE_RING ? EffectManager.layoutB[0]*3 >> 1 : EffectManager.layoutB[0]*3 >> 2;
                  if(overlapsBox(anchorX >> 12, anchorY >> 12, playerWidth, playerHeight, entityX, entityY, EffectManager.layoutA[kind], (EffectManager.layoutB[kind] << 1) / 3))
                  {
                    // Body contact: pedestals break, plants and rings count as hazards, and every
                    // other item is collected.
                    if(kind == TYPE_PEDESTAL)
                      collideEnemy(k);
                    else if(kind != TYPE_PLANT && kind != TYPE_RING)
                      applyItemEffect(k);
                    else
                      hitGround(k);
                  }
                  // Pedestals are also tested against a square around the board's center; the
                  // radius checks then decide whether the player bounced on one or clipped it with
                  // a board end.
                  if(type[k] == TYPE_PEDESTAL && overlapsBox(EffectManager.focusX >> 12, EffectManager.focusY >> 12, EffectManager.tbStartX + 6, EffectManager.tbStartX + 6, entityX, entityY, EffectManager.layoutA[kind], EffectManager.layoutB[kind]))
                  {
                    boolean nearCenter = isWithinRadius(g, EffectManager.focusX >> 12, EffectManager.focusY >> 12, xPos[k] >> 12, yPos[k] >> 12, EffectManager.layoutA[type[k]] >> 1);
                    if(ready && !diving && (nearCenter || anchorInset && (isWithinRadius(g, insetLeft >> 12, insetTop >> 12, xPos[k] >> 12, yPos[k] >> 12, EffectManager.layoutA[type[k]] >> 1) || isWithinRadius(g, insetRight >> 12, insetBottom >> 12, xPos[k] >> 12, yPos[k] >> 12, EffectManager.layoutA[type[k]] >> 1))))
                    {
                      // Bouncing needs downward motion, a display heading within 60 degrees of 0
                      // (330 gives (330+60)%360 = 30 < 121, 100 gives 160) and the board above the
                      // pedestal.
                      if(velY[0] > 0L && (displayHeading + 60) % 360 < 121 && EffectManager.focusY < yPos[k])
                      {
                        // A pedestal with payload 4, which equals E_SALTANDO, gives no bounce.
                        if(state[k] != E_SALTANDO)
                        {
                          verticalSpeed = -startVelY[0];
                          targetVelX += MainCanvas.echo(12*1024);
                        }
                        collideEnemy(k);
                      }
                      else
                        collideEnemy(k);
                    }
                    else
                    if(isWithinRadius(g, boxRight >> 12, boxBottom >> 12, xPos[k] >> 12, yPos[k] >> 12, EffectManager.layoutA[type[k]] >> 1))
                      collideEnemy(k);
                    else
                    if(isWithinRadius(g, boxLeft >> 12, boxTop >> 12, xPos[k] >> 12, yPos[k] >> 12, EffectManager.layoutA[type[k]] >> 1))
                      collideEnemy(k);
                  }
                }

            }
            else
            {
              yPos[0] += MainCanvas.echo(12*1024);
              if(velX[0] > MainCanvas.echo(20*1024))
                velX[0] = MainCanvas.echo(20*1024);
            }
            // If the terrain lookup throws, the previous ground height is kept.
            int previousGround = groundY;
            try
            {
              groundY = terrainHeightAt(0, terrain.cursor);
            }
            catch(RuntimeException e)
            {
              groundY = previousGround;
              e.printStackTrace();
            }
            if(airborne && yPos[0] >= groundY)
            {
              airborne = false;
              effects.spawnEntity(xPos[0], yPos[0], 1);
              // Only a downward contact during a jump, spin or crouch with ready set is judged as
              // a landing.
              if(ready && (state[0] == E_SALTANDO || state[0] == E_GIRANDO || state[0] == E_AGACHADO) && velY[0] > 0L)
              {
                int groundAngle = terrain.slopeAt(terrain.cursor);
                groundAngle = groundAngle < 91 ? -groundAngle : groundAngle > 269 ? 360 - groundAngle : 1000;
                int bodyAngle = heading < 91 ? -heading : heading > 269 ? 360 - heading : 1000;
                // With maxHeading at 360, any two angles in -90..90 are less than 360 apart, so
                // only the 1000 marker can fail this check.
                int tolerance = ignoreHeading ? 360 : maxHeading;
                // landed with the body close enough to the slope
                if(groundAngle != 1000 && bodyAngle != 1000 && Math.abs(bodyAngle - groundAngle) < tolerance)
                {
                  ready = false;
                  // A partial rotation of more than 200 degrees at touchdown still scores a trick,
                  // with the text chosen by turn direction.
                  if(state[0] == E_GIRANDO && (tiltAccum < -200 || tiltAccum > 200))
                  {
                    effects.spawnEntity(xPos[0], yPos[0], -100);
                    if(tiltAccum < 0)
                      MainCanvas.addSlot(88, 258, 88, 174, 20, PMIDlet.textResource.words[60], 0xdddddd, (byte)16, false);
                    else
                      MainCanvas.addSlot(88, 258, 88, 174, 20, PMIDlet.textResource.words[61], 0xdddddd, (byte)16, false);
                    GameScreen2.spare++;
                    GameScreen2.score += 100;
                    tiltAccum = 0;
                  }
                  if(state[0] != E_AGACHADO && state[0] != E_HOSTION)
                    setState(0, E_MOVIENDOSE);
                  int comboCount;
                  // spare counts tricks since the last landing; from two tricks on, the landing
                  // pays spare*35 points plus bonus time.
                  if((comboCount = GameScreen2.spare - 1) > 0)
                  {
                    GameScreen2.score += GameScreen2.spare*35;
                    MainCanvas.clearSlots((byte[])null);

                    MainCanvas.addSlot(88, 258, 88, 174, 40, MainCanvas.concat(PMIDlet.textResource.words[63], MainCanvas.formatNumber(GameScreen2.spare, 1), false), 0xdddddd, (byte)18, false);
                    int bonus;
                    // Bonus time doubles up to four extra tricks, then grows linearly. Example:
                    // spare 3 gives comboCount 2, 4 seconds and 105 points; spare 7 gives 30
                    // seconds and 245 + 240 points.
                    if(comboCount < 5)
                    {
                      bonus = 1 << comboCount;
                    }
                    else
                    {
                      bonus = comboCount*5;
                      GameScreen2.score += comboCount*40;
                    }
                    // Prefixes the label with a byte equal to the last frame index of
                    // MainCanvas.largeFont.
                    MainCanvas.addSlot(88, 258, 88, 178, 40, MainCanvas.concat(MainCanvas.concat(new byte[] {
                      (byte)(MainCanvas.largeFont.frameCount - 1)
                    }, MainCanvas.formatNumber(bonus, 1), false), PMIDlet.textResource.words[64], false), 0xdddddd, (byte)16, false);
                    GameScreen2.timer += bonus;
                  }
                  GameScreen2.spare = 0;
                  bonusPending = false;
                }
                else
                {
                  // A failed landing crashes the player and drops any upward speed and the trick
                  // chain.
                  setState(0, E_HOSTION);
                  if(verticalSpeed < 0)
                    verticalSpeed = 0;
                  effects.spawnEntity(xPos[0], yPos[0], 0);
                  bonusPending = false;
                  GameScreen2.spare = 0;
                }
                effects.spawnEntity(xPos[0], yPos[0], 0);
              }
              else
              if(state[0] == E_DOBLESALTO)
              {
                diving = false;
                effects.offsetY = 0;
                effects.spawnEntity(xPos[0], yPos[0], 0);
                setState(0, E_HOSTION);
              }
            }
            else
            if(!airborne && yPos[0] < groundY)
            {
              // Running off an edge without a jump: only a jump or spin re-enters the air phase,
              // and bounced damps the next airborne frame once.
              airborne = true;
              if(state[0] == E_SALTANDO || state[0] == E_GIRANDO)
                ready = true;
              bounced = true;
            }
            int dropHeight;
            // Falling more than maxDistance above ground outside a jump converts the fall into
            // E_SALTANDO; crashed records whether input 3 or 4 was held.
            if(airborne && !diving && state[0] != E_HOSTION && state[0] != E_SALTANDO && state[0] != E_GIRANDO && (dropHeight = groundY - yPos[0]) > maxDistance)
            {
              ready = true;
              if(moveMode[0] != 3 && moveMode[0] != 4)
                crashed = false;
              else
                crashed = true;
              setState(0, E_SALTANDO);
            }
            // A crashed player who has sunk 416*1024 below ground ends the run by switching
            // GameScreen2.state to 14.
            if(GameScreen2.state != 2 && GameScreen2.state != 10 && state[0] == E_HOSTION && yPos[0] - groundY > 416*1024)
              GameScreen2.state = 14;
            // Counts frames spent grounded at or below landingThreshold. idleTimer returns to 15
            // only here and in restartRun, so slow frames add up, and the 16th one crashes the
            // player.
            if(!ready && GameScreen2.state != 10 && velX[0] <= landingThreshold && state[0] != E_HOSTION)
              if(idleTimer == 0)
              {
                setState(0, E_HOSTION);
                effects.spawnEntity(xPos[0], yPos[0], 0);
                velX[0] = 0L;
                idleTimer = 15;
              }
              else
              {
                idleTimer--;
              }
          }
          catch(RuntimeException e)
          {
            e.printStackTrace();
          }
          // Height of the player over the ground in whole units, negative while above it.
          terrain.scroll = yPos[0] - groundY >> 12;
          continue;
        }
        else//if this is some obstacle,weapon or coins thrown from different points of terrain then
        {
          byte kind = type[i];
          boolean lifted = false;
          switch(kind)
          {
            case TYPE_PEDESTAL:
              switch(moveMode[i])
              {
                // swingStep walks between -5 and 5, and baseVelX flips at each end, so a pedestal
                // sways back and forth over about ten frames per side.
                case 3:
                  if(swingStep[i] < 5)
                    swingStep[i]++;
                  else
                  {
                    baseVelX[i] = -baseVelX[i];
                    moveMode[i] = 4;
                  }
                  break;
                case 4:
                  if(swingStep[i] > -5)
                    swingStep[i]--;
                  else
                  {
                    baseVelX[i] = -baseVelX[i];
                    moveMode[i] = 3;
                  }
                  break;
              }
              break;
            // Items released from a pedestal have hit set: a weapon then rises, and coins and
            // plants fall.
            case TYPE_WEAPON:
            case TYPE_COIN:
            case TYPE_PLANT:
              if(hit[i])
                lifted = true;
              break;
            case TYPE_CHK:
            case TYPE_RING:
            {
              // TYPE_CHK rides dropOffset below the terrain and TYPE_RING rides half of that above
              // it. Both move at half the player's speed.
              int offset = kind == TYPE_CHK ? dropOffset : -dropOffset >> 1;
              // Markers and rings follow the terrain at half the player's horizontal speed.
              velX[i] = velX[0] >> 1;
              xPos[i] = (int)(xPos[i] + velX[i]);
              int previousY = yPos[i];
              try
              {
                // The segment index comes from the entity's own x, not from the player's
                // terrain.cursor.
                yPos[i] = terrainHeightAt(i, xPos[i] / terrain.unitLength) + offset;
              }
              catch(Exception e)
              {
                yPos[i] = previousY;
                e.printStackTrace();
              }
              break;
            }
          }
          // While bonusPending is set, ordinary entities do not move.
          if(kind != TYPE_CHK && kind != TYPE_RING && !bonusPending)
          {
            // Above half of topLimit, the player's excess speed is added to each entity: with
            // 24576 as half, a player velX of 30000 adds 5424.
            velX[i] = velX[0] > topLimit >> 1 ? baseVelX[i] + (velX[0] - (topLimit >> 1)) : baseVelX[i];
            velY[i] = velX[0] > topLimit >> 1 ? baseVelY[i] + (velX[0] - (topLimit >> 1))*(terrain.spacing >> 14) : baseVelY[i];
            if(lifted)
              if(kind == TYPE_WEAPON)
                velY[i] -= accel << 2;
              else
                velY[i] += accel*6;
            xPos[i] = (int)(xPos[i] + velX[i]);
            yPos[i] = (int)(yPos[i] + velY[i]);
          }
          // Loops through the type's frame list; entry 0 of frameSequences is empty because the
          // player is drawn by effects.
          if(frameIndex[i] < frameSequences[kind].length - 1)
            frameIndex[i]++;
          else
            frameIndex[i] = 0;
          // Entities that pass left of the camera are freed for reuse.
          if(xPos[i] >> 12 < GameScreen2.cameraX)
            active[i] = false;
        }
    }

    // No spawning while GameScreen2.state is 10.
    if(GameScreen2.state != 10)
    {
      // 720896 is 176 << 12, the spawn distance ahead of the cursor in terrain length.
      int lookAhead = 720896;
      int spawnSegment = 0;
      int spawnX = 0;
      int spawnY = 0;
      // Up to 4 TYPE_CHK markers are placed 12 segments ahead, and each one moves the next trigger
      // on by a quarter of the track. When spawnEntity finds no free slot, the marker is tried
      // again on the next frame.
      if(GameScreen2.tick < 4 && terrain.cursor + 12*2 >= terrain.sectionLength)
      {
        int segment = terrain.cursor + 12;
        int index = spawnEntity(TYPE_CHK, terrain.xAt(segment), terrain.yAt(segment), (byte)5);
        if(index != -1)
        {
          velX[index] = velX[0] >> 1;
          xPos[index] = terrain.xAt(segment);
          yPos[index] = terrain.yAt(segment) + dropOffset;
          // Example: with 400 segments and tick 0, the next marker triggers once the cursor plus
          // 24 reaches segment 200.
          terrain.sectionLength = (GameScreen2.tick + 2)*terrain.segmentCount / 4;
          if(GameScreen2.state == 2 && GameScreen2.tick < 4)
            GameScreen2.tick++;
        }
      }
      if(obstacleTimer > 0)
        obstacleTimer--;
      else
      {
        // Payload bands at stage 0 are: under 20 gives 2, 20-35 gives 3, 36-59 gives 4, 60-85
        // gives 8, 86-95 gives 7, and the rest keep 1. Higher stages shrink band 3 and widen band
        // 4.
        obstacleTimer = PMIDlet.randomBetween(obstacleInterval, obstacleInterval + 15 + 15);
        int payload = 1;
        int roll;
        if((roll = PMIDlet.randomBetween(0, 100)) < 20)
          payload = 2;
        else if(roll < 36 - GameScreen2.stage)
          payload = 3;
        else
        if(roll < 60 + (GameScreen2.stage << 1))
          payload = 4;
        else
        if(roll < 86)
          payload = 8;
        else
        if(roll < 96)
          payload = 7;
        int segmentsAhead = lookAhead / terrain.unitLength;
        spawnSegment = terrain.cursor + segmentsAhead;
        spawnX = terrain.xAt(spawnSegment);
        // spawnY keeps a 78-unit offset below the terrain; the pedestal itself goes 208 units
        // higher, 130 units above the terrain.
        spawnY = terrain.yAt(spawnSegment) + 78*4*1024;
        // No obstacle is placed within the last segment of the track.
        if(spawnSegment < terrain.segmentCount - 1)
          spawnEntity(TYPE_PEDESTAL, spawnX, spawnY - 208*4*1024, (byte)payload);
      }

      // spawnSegment stays 0 when no obstacle spawned this frame, so the pattern check then always
      // passes its segment limit.
      if(GameScreen2.cameraX > nextSpawnScore && spawnSegment < terrain.segmentCount - 1)
        // if this happens then create an entity on terrain
      {
        // Without an obstacle this frame, the pattern is placed on the terrain point itself rather
        // than at the offset obstacle height.
        if(spawnY == 0)
        {
          int segmentsAhead = lookAhead / terrain.unitLength;
          int segment = terrain.cursor + segmentsAhead;
          spawnX = terrain.xAt(segment);
          spawnY = terrain.yAt(segment);
        }
        int pattern;
        // Under 15 gives two pedestals 262144 apart with a payload-3 pedestal midway, at 104 units
        // above the base point.
        if((pattern = PMIDlet.randomBetween(0, 100)) < 15)
        {
          int rowY = spawnY - 104*4*1024;
          int payload = pattern % 2 == 0 ? 2 : 4;
          for(int j = 0; j < 2; j++)
            spawnEntity(TYPE_PEDESTAL, spawnX + (j*131072 << 1), rowY, (byte)payload);
          spawnEntity(TYPE_PEDESTAL, spawnX + 8*16*1024, rowY, (byte)3);
        }
        else
        if(pattern < 50)
        {
          // Under 50 gives a row of 3 or more entities 32 units apart, alternating empty pedestals
          // and weapons.
          int rowY = spawnY - 34*4096;
          int count = PMIDlet.randomBetween(3, 6);
          for(int j = 0; j < count; j++)
            if(j % 2 == 0)
              spawnEntity(TYPE_PEDESTAL, spawnX + j*131072, rowY, (byte)1);
            else
              spawnEntity(TYPE_WEAPON, spawnX + j*131072, rowY, (byte)2);

        }
        else
        if(pattern < 70)
        {
          int count = PMIDlet.randomBetween(4, 8);
          int extra = 0;
          for(int j = 0; j < count; j++)
          {
            // Under 70 gives weapons on a rising diagonal, each 32 units right of and above the
            // last.
            spawnEntity(TYPE_WEAPON, spawnX + j*131072, spawnY - j*131072, (byte)2);
            if(extra == 3)
              spawnEntity(TYPE_PEDESTAL, spawnX + j*131072, spawnY - j*131072 + (EffectManager.layoutB[1] << 1), (byte)1);
          }

        }
        else
        if(pattern < 85)
        {
          // Under 85 gives 3 to 8 pedestals a sprite width apart; pattern % 3 makes the line rise,
          // fall or stay level.
          int count = 3 + pattern % 6;
          boolean rising = pattern % 3 == 0;
          boolean falling = pattern % 3 == 1;
          int payload = 1;
          for(int j = 0; j < count; j++)
          {
            int offsetX = j*(EffectManager.layoutA[1] << 12);
            int offsetY = rising ? -offsetX >> 1 : falling ? offsetX >> 1 : 0;
            // The last pedestal carries a weapon or coin and sits one sprite width higher.
            if(j == count - 1)
            {
              payload = pattern % 2 == 0 ? 3 : 2;
              offsetY -= EffectManager.layoutA[1] << 12;
            }
            spawnEntity(TYPE_PEDESTAL, spawnX + offsetX, spawnY + offsetY, (byte)payload);
          }
        }
        else
        if(pattern < 90 + GameScreen2.stage && GameScreen2.state == 6)
        {
          // Rings only appear during play (state 6), and their chance grows with
          // GameScreen2.stage.
          int segment = terrain.cursor + 12;
          int index = spawnEntity(TYPE_RING, terrain.xAt(segment), terrain.yAt(segment), (byte)6);
          if(index != -1)
          {
            velX[index] = velX[0] >> 1;
            xPos[index] = terrain.xAt(segment);
            yPos[index] = terrain.yAt(segment);
          }
        }
        // Moves the next pattern trigger 276 to 306 camera units on, past the one just used.
        nextSpawnScore += 176 + PMIDlet.randomBetween(spawnIntervalBase, spawnIntervalBase + 15 + 15);
      }
    }
  }
  //------------------------------------------------------------------------
  public final void setState(int i, byte newState)
  {
    // Only state[0] is written whatever i is, and an unchanged state has no side effects.
    if(newState != state[0])
    {
      state[0] = newState;
      // Entering a spin restarts the rotation count used for tricks.
      if(newState == E_GIRANDO)
        tiltAccum = 0;

      // A crash clears vertical motion and speed, so the sinking branch in updateAll starts from
      // rest.
      if(newState == E_HOSTION)
      {
        verticalSpeed = 0;
        targetVelY = 0L;
        impulse = 0;
        totalSpeed = 0;
      }
    }
  }
  //------------------------------------------------------------------------
  public final void updateEffects(Graphics g)
  {
    int i = (xPos[0] >> 12) - GameScreen2.cameraX;
    int j = (yPos[0] >> 12) - GameScreen2.cameraY;
    try
    {
      // A crashed player is always drawn at a fixed -40 heading.
      if(state[0] == E_HOSTION)
        displayHeading = -40;
      effects.render(g, i, j, displayHeading);
    }
    catch(RuntimeException e)
    {
      e.printStackTrace();
      // If drawing throws, the player is put into E_HOSTION and redrawn at the crash heading.
      setState(0, E_HOSTION);
      effects.render(g, i, j, -40);
    }
  }
  //------------------------------------------------------------------------
  public final void drawEntities(Graphics g)
  {
    for(int i = 1; i < 15; i++)
    {
      if(!active[i])
        continue;
      int j = (xPos[i] >> 12) - GameScreen2.cameraX;
      int k = (yPos[i] >> 12) - GameScreen2.cameraY;
      // frameIndex is kept in range of the type's sequence by updateAll.
      byte frame = frameSequences[type[i]][frameIndex[i]];
      switch(type[i])
      {
        case TYPE_PEDESTAL:
          effects.burbSprite.drawFrame(g, frame, j, k, 0, (byte)17);
          // A pedestal draws its payload's first object frame on top, unless the payload is 1
          // (empty).
          if(state[i] != 1)
            try
            {
              effects.objSprite.drawFrame(g, frameSequences[state[i]][0], j, k, 0, (byte)17);
            }
            catch(RuntimeException e)
            {
              e.printStackTrace();
            }
          break;
        case TYPE_WEAPON:
        case TYPE_COIN:
        case TYPE_PLANT:
        case TYPE_RING:
          effects.objSprite.drawFrame(g, frame, j, k, 0, (byte)17);
          break;
        case TYPE_CHK:
          // Markers are shifted left by a per-frame amount from frameOffsets, which has entries
          // for frames 0 to 2.
          effects.chkSprite.drawFrame(g, frame, j - frameOffsets[frame], k, 0, (byte)2);
          break;
      }
    }
  }
  public static void staticClinitSuperClone()
  {
    CalraRel.classLoaded("fido.a");
    // Indexed by entity type 0..8; each entry lists sprite frames played one per update.
    frameSequences = (new byte[][] {
      new byte[0], new byte[] {
        0, 1, 2, 1
      }, new byte[] {
        0, 1, 2
      }, new byte[] {
        4
      }, new byte[] {
        3
      }, new byte[] {
        0, 0, 1, 1, 1, 1, 1, 0, 0, 2,
        2, 2, 2, 2
      }, new byte[] {
        3
      }, new byte[] {
        5
      }, new byte[] {
        6
      }
    });
    frameOffsets = (new byte[] {
      12, 13, 13
    });
    state = (new byte[15]);
    // Indexed by entity type 0..6; in fixed point with 12 fractional bits, 20*1024 is 5 units per
    // frame before scaling.
    startVelX = (new int[] {
      20*1024, 4096, 0, 0, 2, 0, 0
    });
    startVelY = (new int[] {
      44*1024, -4096, -12288, 0, 8, 0, 0
    });
    groundY = 0;
    accel = 4096;
    baseSpeed = 0;
    ignoreHeading = false;
  }
  public static void staticSuperCleaningRoutine()
  {
    // Leaves state null, so any method that touches it throws until staticClinitSuperClone runs
    // again.
    state = null;
    ready = airborne = diving = bonusPending = false;
    groundY = accel = baseSpeed = 0;
    ignoreHeading = false;
  }
  //------------------------------------------------------------------------
  // Entity Types
  public static final int TYPE_PLAYER = 0;    //0
  /**
   * Pedestal payloads reuse these type numbers in the state array.
   */
  public static final int TYPE_PEDESTAL = 1;  //1
  public static final int TYPE_WEAPON = 2;    //2
  public static final int TYPE_COIN = 3;      //3
  public static final int TYPE_PLANT = 4;     //4
  public static final int TYPE_CHK = 5;       //5
  public static final int TYPE_RING = 6;      //6
  public static final int TYPE_TIME = 7;      //7
  public static final int TYPE_STAR = 8;      //8

  /**
   * Movement states of the player, stored in state[0].
   */
  public static final byte E_PARADO = 0;
  public static final byte E_MOVIENDOSE = 1;
  public static final byte E_FRENANDO = 2;
  public static final byte E_AGACHADO = 3;
  public static final byte E_SALTANDO = 4;
  public static final byte E_GIRANDO = 5;
  public static final byte E_HOSTION = 6;
  public static final byte E_HUNDIENDOSE = 7;
  public static final byte E_MUERTO = 8;
  public static final byte E_DOBLESALTO = 9;

  // Static game data
  private static byte[][] frameSequences;
  private static byte[] frameOffsets;
  // Dynamic game data
  public int[] xPos;
  public int[] yPos;
  private int[] swingStep;
  private int[] frameIndex;
  private int[] baseVelX;
  private int[] baseVelY;
  public long[] velX;
  public long[] velY;
  public byte[] moveMode;
  private byte[] type;
  /**
   * Static, so all instances share it: slot 0 holds the player state and pedestal slots hold their
   * payload type.
   */
  public static byte[] state;
  private boolean[] active;
  private boolean[] hit;
  // Controls
  private int heading;
  /**
   * Degrees turned in the current spin, negative for input 3 and positive for input 4; past 340
   * either way a trick is scored.
   */
  private int tiltAccum;

  /**
   * True during a jump or knockback and false once a landing is accepted; updateAll switches
   * between ground and air velocity on it.
   */
  public static boolean ready;
  /**
   * True while yPos[0] is above groundY, flipped when the player crosses that height.
   */
  public static boolean airborne;
  public static boolean diving;
  public static boolean bonusPending;
  // Physics
  private static int[] startVelX;
  /**
   * y grows downward, so positive entries start an entity falling.
   */
  private static int[] startVelY;
  /**
   * Fixed-point ground height under the player, refreshed each frame by terrainHeightAt.
   */
  public static int groundY;
  private int speedCap;
  private int brakeLimit;
  public static int accel;

  private int gravity;
  private int swingLimit;
  private int tiltLimit;
  private int distanceTerm;
  private int maxDistance;


  public static int baseSpeed;


  /**
   * Slope-driven speed, built up by the slope on the ground and bounded in growth by swingLimit.
   */
  private int spinVelocity;


  /**
   * Speed added by input 3 and removed by input 4; it decays by 2*decel each grounded frame.
   */
  private int forwardBoost;
  private int totalSpeed;
  private long targetVelX;
  private long targetVelY;
  /**
   * Vertical speed built from gravity, slope, jump impulses and hazard knockbacks; it is added to
   * targetVelY each frame.
   */
  private int verticalSpeed;

  /**
   * One-frame jump impulse, cleared at the start of each player update.
   */
  private int impulse;

  public boolean canSpin;

  private int spinBoost;

  /**
   * Current rotation rate in degrees per frame, clamped to ±20 and decayed by 2 per frame.
   */
  private int tiltVelocity;
  private boolean hasSpun;

  private boolean wasAirborne;
  public boolean canAccelerate;

  private int maxHeading;
  public boolean steering;
  /**
   * Jump strength in eighths of startVelY[0]; it is consumed and reset to 0 on the jump frame.
   */
  public int tiltInput;

  public boolean autoRotate;
  public boolean crashed;

  private boolean bounced;

  /**
   * Forward-speed ceiling for input 3, and half of it is the threshold above which entities gain
   * speed.
   */
  private int topLimit;
  private int boostStep;

  private int maxDrop;
  private int decel;

  private int spinDecel;
  private int halfDivisor;

  /**
   * Ends of the board segment in fixed point, recomputed every moving frame.
   */
  private int boxRight;
  private int boxBottom;
  private int boxLeft;
  private int boxTop;
  private int anchorX;
  private int anchorY;

  private int insetLeft;
  private int insetTop;
  private int insetRight;
  private int insetBottom;


  public int combo;
  public int lives;
  private boolean needsScaling;

  /**
   * When true, landing tolerance is 360 whatever maxHeading holds.
   */
  public static boolean ignoreHeading;
  private int headingOffset;
  private int displayHeading;

  public boolean invincible;
  private boolean anchorInset;
  /**
   * Grounded speed at or below this counts toward the idle crash.
   */
  private int landingThreshold;


  private int idleTimer;

  private int spawnIntervalBase;
  private int nextSpawnScore;

  private int obstacleInterval;
  private int obstacleTimer;

  /**
   * Vertical offset of markers below the terrain; rings use half of it above the terrain.
   */
  private int dropOffset;
  private boolean pendingReset;

  public EffectManager effects;
  public TerrainScene terrain;
};
